/*
 * Abstract React Native module spec registered under the name "VersionInfo" that declares two
 * calls, one for the version name and one for the version code; a concrete subclass supplies both
 * bodies. Each call returns nothing and reports its result only by resolving or rejecting the
 * given promise.
 */
package com.landaza;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeVersionInfoSpec extends ReactContextBaseJavaModule implements TurboModule {

    public static final String NAME = "VersionInfo";

    public NativeVersionInfoSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void getVersionName(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getVersionCode(Promise promise);
}
