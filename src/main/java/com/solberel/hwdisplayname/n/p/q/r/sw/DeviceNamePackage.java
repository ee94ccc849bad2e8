package com.solberel.hwdisplayname.n.p.q.r.sw;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import com.brivelio.DeviceNameModule;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

/**
 * {@code DeviceNamePackage} is a {@link BaseReactPackage} implementation that provides
 * the {@code DeviceNameModule} to React Native.
 *
 * <p>It implements {@code getReactModuleInfoProvider()} and registers the module
 * as a TurboModule.</p>
 */
public final class DeviceNamePackage extends BaseReactPackage {

    /**
     * Provides information about the modules contained in this package.
     *
     * @return A {@link ReactModuleInfoProvider} containing metadata for {@code RNDeviceNameModule}.
     */
    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            String className = DeviceNameModule.class.getName();
            Intrinsics.checkNotNullExpressionValue(className, "getName(...)");
            return Collections.singletonMap(
                    "RNDeviceNameModule",
                    new ReactModuleInfo(
                            "RNDeviceNameModule", // Name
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
        if (Intrinsics.areEqual(name, "RNDeviceNameModule")) {
            return new DeviceNameModule(reactContext);
        } else {
            return null;
        }
    }
}
