package com.solberel.hwmodeldata.j.k.m.n.p.q.r;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import com.daldera.DeviceModelModule;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

/**
 * {@code DeviceModelPackage} is a {@link BaseReactPackage} implementation that provides
 * the {@code DeviceModelModule} to React Native.
 *
 * <p>It implements {@code getReactModuleInfoProvider()} and registers the module
 * as a TurboModule.</p>
 */
public final class DeviceModelPackage extends BaseReactPackage {

    /**
     * Provides information about the modules contained in this package.
     *
     * @return A {@link ReactModuleInfoProvider} containing metadata for {@code RNDeviceModelModule}.
     */
    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            String className = DeviceModelModule.class.getName();
            Intrinsics.checkNotNullExpressionValue(className, "getName(...)");
            return Collections.singletonMap(
                    "RNDeviceModelModule",
                    new ReactModuleInfo(
                            "RNDeviceModelModule", // Name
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
        if (Intrinsics.areEqual(name, "RNDeviceModelModule")) {
            return new DeviceModelModule(reactContext);
        } else {
            return null;
        }
    }
}
