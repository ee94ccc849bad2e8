/*
 * Declares the JavaScript-facing surface of the proxy engine as a React Native module that a
 * concrete subclass must fill in. Each abstract method is exposed to JavaScript and answers
 * asynchronously by resolving or rejecting the Promise it receives, so the caller awaits a result
 * instead of blocking. getName supplies the registration name that React Native uses to expose the
 * module. The calls cover privilege and service checks, building and applying VPN configurations,
 * traffic monitoring, per-session bypass lists, and event-listener bookkeeping.
 */
package com.solberel.app.proxyruntime;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;
import common.StringDecoder2;

public abstract class NativeProxyEngineSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value, so React Native exposes the module to JavaScript under it.
   */
  public static final String NAME = StringDecoder2.decode(new byte[]{}, new byte[]{});

  public NativeProxyEngineSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void isElevated(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void installService(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void daemonPing(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void buildNodeVpnConfig(ReadableMap request, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void ensureReadyForVpnStart(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getPrivateDnsStatus(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openPrivateDnsSettings(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getConnectivityStatus(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void prepare(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void startWithConfig(ReadableMap request, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void updateWithConfig(ReadableMap request, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void stop(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void status(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getTrafficStats(Promise promise);

  /**
   * JavaScript numbers cross the bridge as double, so the interval in milliseconds is typed double
   * rather than an integer.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void startTrafficMonitor(double intervalMs, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void stopTrafficMonitor(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void drainUserTraffic(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getLastError(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getSessionBypassTargets(Promise promise);

  /**
   * IP addresses and domains arrive as two separate arrays.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void addSessionBypassTargets(ReadableArray ips, ReadableArray domains, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void clearSessionBypassTargets(Promise promise);

  /**
   * Takes a single array of raw inputs instead of the two typed arrays that
   * addSessionBypassTargets expects.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void addSessionBypassTargetsFromInputs(ReadableArray inputs, Promise promise);

  /**
   * addListener and removeListeners are the hooks the JavaScript NativeEventEmitter calls as
   * subscriptions are added and removed; removeListeners takes a double count for the same bridge
   * reason as intervalMs.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void addListener(String eventName);

  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);
}
