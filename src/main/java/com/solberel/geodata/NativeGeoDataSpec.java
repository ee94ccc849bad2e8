/*
 * Declares an abstract React Native TurboModule with two promise-based lookups, each taking a
 * custom path. Subclasses supply the bodies, and the module registers under NAME.
 */
package com.solberel.geodata;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;
import common.StringDecoder;

public abstract class NativeGeoDataSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Built once at class load by StringDecoder from two byte arrays; getName returns this exact
   * value, so JavaScript lookups must match it.
   */
  public static final String NAME = StringDecoder.decode(
      new byte[]{}, 
      new byte[]{});

  public NativeGeoDataSpec(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Results go back through the promise, not a return value, and DoNotStrip keeps the method
   * through code shrinking.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void getGeoipDbPath(String customPath, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getGeositeDbPath(String customPath, Promise promise);
}
