package com.solberel.srvchat.k.m.n.p.qu;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import common.Preconditions;
import common.ViewManagerRegistry;

/**
 * Package that registers no native modules and no view managers.
 */
public final class CustomerServicePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        Preconditions.checkNotNull(reactContext, "reactContext");
        // No Java modules are returned.
        return ViewManagerRegistry.emptyList();
    }

    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        Preconditions.checkNotNull(reactContext, "reactContext");
        return ViewManagerRegistry.emptyList();
    }
}
