package com.solberel.hwuuid.g.h.i.j.k.m.n.p;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import com.melrevik.DeviceIdModule;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

/**
 * {@code DeviceIdPackage} is a {@link BaseReactPackage} implementation that provides
 * the {@code DeviceIdModule} to React Native.
 *
 * <p>It implements {@code getReactModuleInfoProvider()} and registers the module
 * as a TurboModule.</p>
 */
public final class DeviceIdPackage extends BaseReactPackage {

    /**
     * Provides information about the modules contained in this package.
     *
     * @return A {@link ReactModuleInfoProvider} containing metadata for {@code DeviceId}.
     */
    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            String className = DeviceIdModule.class.getName();
            Intrinsics.checkNotNullExpressionValue(className, "getName(...)");
            return Collections.singletonMap(
                    "DeviceId",
                    new ReactModuleInfo(
                            "DeviceId", // Name
                            className, // Class Name
                            false, // CanOverrideExistingModule
                            false, // NeedsEagerInit
                            false, // isCxxModule
                            true   // Provide TurboModule
                    ));
        };
    }

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        if (Intrinsics.areEqual(name, "DeviceId")) {
            return new DeviceIdModule(reactContext);
        } else {
            return null;
        }
    }
}
