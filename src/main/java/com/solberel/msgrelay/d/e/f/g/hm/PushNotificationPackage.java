package com.solberel.msgrelay.d.e.f.g.hm;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.lanrozo.PushNotificationModule;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

/**
 * {@code PushNotificationPackage} is a {@link BaseReactPackage} implementation that provides
 * the {@code PushNotificationModule} to React Native.
 *
 * <p>It implements {@code getReactModuleInfoProvider()} and registers the module
 * as a TurboModule.</p>
 */
public final class PushNotificationPackage extends BaseReactPackage {

    /**
     * Provides information about the modules contained in this package.
     *
     * @return A {@link ReactModuleInfoProvider} containing metadata for {@code PushNotification}.
     */
    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> Collections.singletonMap(
                "PushNotification",
                new ReactModuleInfo(
                        "PushNotification", // Name
                        "PushNotification", // Class Name
                        false, // CanOverrideExistingModule
                        false, // NeedsEagerInit
                        false, // isCxxModule
                        true   // Provide TurboModule
                ));
    }

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        if (Intrinsics.areEqual(name, "PushNotification")) {
            return new PushNotificationModule(reactContext);
        } else {
            return null;
        }
    }
}
