package com.solberel.platformbuild.r.s.t.u.v.w.b;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import com.branebex.SystemVersionModule;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

/**
 * {@code SystemVersionPackage} is a {@link BaseReactPackage} implementation that provides
 * the {@code SystemVersionModule} to React Native.
 *
 * <p>It implements {@code getReactModuleInfoProvider()} and registers the module
 * as a TurboModule.</p>
 */
public final class SystemVersionPackage extends BaseReactPackage {

    /**
     * Provides information about the modules contained in this package.
     *
     * @return A {@link ReactModuleInfoProvider} containing metadata for {@code RNSystemVersionModule}.
     */
    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            String className = SystemVersionModule.class.getName();
            Intrinsics.checkNotNullExpressionValue(className, "getName(...)");
            return Collections.singletonMap(
                    "RNSystemVersionModule",
                    new ReactModuleInfo(
                            "RNSystemVersionModule", // Name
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
        if (Intrinsics.areEqual(name, "RNSystemVersionModule")) {
            return new SystemVersionModule(reactContext);
        } else {
            return null;
        }
    }
}
