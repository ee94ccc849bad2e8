/*
 * Registers the proxy engine module with React Native. getModule builds a ProxyEngineModule only
 * when asked for its one known name and returns null for any other. The info provider describes
 * that same module as a TurboModule, so it is created on first use rather than at startup.
 */
package com.solberel.app.proxyruntime.bridge;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.solberel.app.proxyruntime.ProxyEngineModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import common.StringDecoder2;

public final class ProxyRuntimePackage extends BaseReactPackage {
  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    Intrinsics.checkNotNullParameter(reactContext, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    // The package supplies only a native module and no UI, so it has no view managers.
    return Collections.emptyList();
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext context) {
    Intrinsics.checkNotNullParameter(name, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    Intrinsics.checkNotNullParameter(context, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    // For any other name it returns null, leaving the request to other packages.
    if (Intrinsics.areEqual(name, StringDecoder2.decode(new byte[]{}, new byte[]{}))) {
      return new ProxyEngineModule(context);
    }
    return null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> {
      // The map is rebuilt on every call and holds exactly one entry.
      Map map = new HashMap<>();
      String key = StringDecoder2.decode(new byte[]{}, new byte[]{});
      String name = StringDecoder2.decode(new byte[]{}, new byte[]{});
      String className = ProxyEngineModule.class.getName();
      Intrinsics.checkNotNullExpressionValue(className, StringDecoder2.decode(new byte[]{}, new byte[]{}));
      // The flags mean: it cannot override an existing module, it needs no eager initialisation,
      // it is not a C++ module, and it is a TurboModule.
      map.put(key, new ReactModuleInfo(name, className, false, false, false, true));
      return map;
    };
  }
}
