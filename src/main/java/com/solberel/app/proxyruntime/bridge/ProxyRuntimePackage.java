package com.solberel.app.proxyruntime.bridge;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.solberel.app.proxyruntime.ProxyEngineModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.Preconditions;
import common.StringDecoder2;
import common.ViewManagerRegistry;

public final class ProxyRuntimePackage extends BaseReactPackage {
  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    Preconditions.checkNotNull(reactContext, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    return ViewManagerRegistry.getViewManagers();
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext context) {
    Preconditions.checkNotNull(name, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    Preconditions.checkNotNull(context, StringDecoder2.decode(new byte[]{}, new byte[]{}));
    if (Preconditions.matchesName(name, StringDecoder2.decode(new byte[]{}, new byte[]{}))) {
      return new ProxyEngineModule(context);
    }
    return null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> {
      Map map = new HashMap<>();
      String key = StringDecoder2.decode(new byte[]{}, new byte[]{});
      String name = StringDecoder2.decode(new byte[]{}, new byte[]{});
      String className = ProxyEngineModule.class.getName();
      Preconditions.checkExpressionNotNull(className, StringDecoder2.decode(new byte[]{}, new byte[]{}));
      map.put(key, new ReactModuleInfo(name, className, false, false, false, true));
      return map;
    };
  }
}
