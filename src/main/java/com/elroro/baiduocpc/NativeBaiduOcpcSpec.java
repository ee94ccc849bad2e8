/*
 * Declares the contract a native module must implement to be reachable from JavaScript under the
 * name held in NAME. A concrete subclass supplies each abstract method, and every one of them
 * reports its outcome through the Promise passed as its last argument.
 */
package com.elroro.baiduocpc;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeBaiduOcpcSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "BaiduOcpc";

    public NativeBaiduOcpcSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void getBdVid(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void init(String appId, String channel, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void logAction(String action, String dataMapJson, Promise promise);

    /**
     * requestCode arrives as a double because the bridge carries JavaScript numbers as double, so
     * an implementation must narrow it to int itself.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void onRequestPermissionsResult(double requestCode, ReadableArray permissions, ReadableArray grantResults, Promise promise);

    /**
     * minutes is likewise a double, so fractional values can reach the implementation.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void setActivateInterval(double minutes, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void setOaid(String oaid, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void setPrintLog(boolean enabled, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void setPrivacyStatus(String status, Promise promise);
}
