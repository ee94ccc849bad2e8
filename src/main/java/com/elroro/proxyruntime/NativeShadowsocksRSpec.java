/*
 * Declares the JavaScript-facing contract of the native module registered under the name held in
 * NAME, which a concrete subclass implements. It covers starting, updating and stopping a session,
 * lists of session bypass targets, connectivity and private DNS queries, and a periodic traffic
 * monitor. Every method except addListener and removeListeners settles a Promise; those two take
 * none and return nothing.
 */
package com.elroro.proxyruntime;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeShadowsocksRSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "ShadowsocksR";

    public NativeShadowsocksRSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * React Native's NativeEventEmitter calls this when JavaScript subscribes, passing the
     * subscribed event name.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void addListener(String eventName);

    @ReactMethod
    @DoNotStrip
    public abstract void addSessionBypassTargets(ReadableArray domains, ReadableArray ips, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void clearSessionBypassTargets(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getConnectivityStatus(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getPrivateDnsStatus(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getSessionBypassTargets(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void getTrafficStats(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void openPrivateDnsSettings(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void prepare(Promise promise);

    /**
     * count is the number of subscriptions being removed, passed as a double like every JavaScript
     * number.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void removeListeners(double count);

    /**
     * start takes both a config map and an appProxyMode map, while update below takes only
     * appProxyMode, so the mode can be changed without resupplying the config.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void start(ReadableMap config, ReadableMap appProxyMode, Promise promise);

    /**
     * intervalMs is a double, so an implementation must convert it to an integral period itself.
     */
    @ReactMethod
    @DoNotStrip
    public abstract void startTrafficMonitor(double intervalMs, Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void status(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void stop(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void stopTrafficMonitor(Promise promise);

    @ReactMethod
    @DoNotStrip
    public abstract void update(ReadableMap appProxyMode, Promise promise);
}
