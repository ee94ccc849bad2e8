/*
 * Abstract React Native module spec registered as "TcpPing". It declares one ping that settles a
 * promise, and batch pings that a caller starts and later stops under its own batch id. The batch
 * calls return nothing and take no promise, and a concrete subclass supplies every body.
 */
package com.telsano;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeTcpPingSpec extends ReactContextBaseJavaModule implements TurboModule {

    public static final String NAME = "TcpPing";

    public NativeTcpPingSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void startPing(String host, double port, double timeoutMs, Boolean disableCert, Double frequency, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void startBatchPing(String batchId, ReadableArray hosts, ReadableMap options);

    @ReactMethod
    @DoNotStrip
    public abstract void stopBatchPing(String batchId);

    /**
     * addListener and removeListeners are the hooks React Native's event emitter calls when
     * JavaScript subscribes or unsubscribes; removeListeners gets only a count.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void addListener(String eventName);

    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);
}
