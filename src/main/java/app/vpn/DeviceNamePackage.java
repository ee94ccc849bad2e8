/*
 * Exposes a React Native native module named "RNDeviceNameModule". getModule builds a
 * DeviceNameModule for that exact name and returns null for any other, and the info provider
 * reports the same name and class, so the two strings must stay identical for the module to be
 * found.
 */
package app.vpn;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.brivelio.DeviceNameModule;

import java.util.HashMap;
import java.util.Map;

public final class DeviceNamePackage extends BaseReactPackage
{

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext)
  {
    if (name.equals("RNDeviceNameModule"))
    {
      return new DeviceNameModule(reactContext);
    }
    else
    {
      // Null means this package does not supply the requested module.
      return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider()
  {
    return () ->
    {
      Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
      moduleInfos.put(
        "RNDeviceNameModule",
        new ReactModuleInfo(
          "RNDeviceNameModule",
          DeviceNameModule.class.getName(),
          false,
          false,
          false,
          true
        )
      );
      return moduleInfos;
    };
  }
}
