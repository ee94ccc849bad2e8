/*
 * A React Native package that supplies nothing to the host. getModule answers null for every name,
 * the info provider yields an empty map, and no view managers are created. Each method that takes
 * arguments first rejects null through Kotlin's checkNotNullParameter, with the message text built
 * by StringDecoder.
 */
package com.solberel.geodata.bridge;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import common.StringDecoder;

/**
 * Package for the GeoData module.
 * 
 * It creates no native modules by name and reports no module info.
 */
public final class GeoDataPackage extends BaseReactPackage {

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, StringDecoder.decode(
        new byte[]{}, 
        new byte[]{}));
    // No view managers needed for GeoData module
    return Collections.emptyList();
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // Both null checks run before the null return, so a null name or context throws instead of
    // quietly yielding no module.
    Intrinsics.checkNotNullParameter(name, StringDecoder.decode(
        new byte[]{}, 
        new byte[]{}));
    Intrinsics.checkNotNullParameter(reactContext, StringDecoder.decode(
        new byte[]{}, 
        new byte[]{}));
    
    return null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    // An empty map advertises no modules, which matches getModule returning null for every name.
    return () -> Collections.emptyMap();
  }
}
