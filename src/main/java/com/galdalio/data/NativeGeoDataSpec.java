/*
 * Declares an abstract React Native module that JavaScript finds under a fixed name, with two
 * asynchronous methods that take an asset name and report a database path through a promise;
 * subclasses supply both method bodies.
 */
package com.galdalio.data;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * TurboModule spec declaration for the geoip/geosite database paths.
 */
public abstract class NativeGeoDataSpec extends ReactContextBaseJavaModule
        implements TurboModule {

    /**
     * Returned by getName, so it must match the name JavaScript requests.
     */
    public static final String NAME = "GeoDataModule";

    public NativeGeoDataSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Returns void; the result or error reaches JavaScript only through the promise.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void getGeoipDbPath(String assetName, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getGeositeDbPath(String assetName, Promise promise);
}
