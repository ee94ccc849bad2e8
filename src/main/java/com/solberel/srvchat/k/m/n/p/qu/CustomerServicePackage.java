/*
 * A classic ReactPackage that hands React Native nothing. Each of its two methods throws on a null
 * context and otherwise returns an immutable empty list, so no modules or view managers come from
 * here.
 */
package com.solberel.srvchat.k.m.n.p.qu;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Package that registers no native modules and no view managers.
 */
public final class CustomerServicePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The null check comes first, so a null context throws before any list is returned.
        Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        // No Java modules are returned.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        // An unmodifiable empty list, so any attempt to add a view manager to it throws.
        return Collections.emptyList();
    }
}
