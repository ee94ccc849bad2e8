package com.solberel.geodata.bridge;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import common.ModuleInfoSource;
import common.Preconditions;
import common.StringDecoder;
import common.ViewManagerRegistry;

/**
 * Package for the GeoData module.
 * 
 * It creates no native modules by name and reports no module info.
 */
public final class GeoDataPackage extends BaseReactPackage {

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    Preconditions.checkNotNull(reactContext, StringDecoder.decode(
        new byte[]{}, 
        new byte[]{}));
    // No view managers needed for GeoData module
    return ViewManagerRegistry.emptyList();
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    Preconditions.checkNotNull(name, StringDecoder.decode(
        new byte[]{}, 
        new byte[]{}));
    Preconditions.checkNotNull(reactContext, StringDecoder.decode(
        new byte[]{}, 
        new byte[]{}));
    
    return null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> ModuleInfoSource.emptyModules();
  }
}
