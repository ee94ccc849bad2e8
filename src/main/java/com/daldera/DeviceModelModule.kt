/*
 * Exposes one React Native method that resolves with the device's model string, trimmed, or
 * "unknown" when it is empty.
 */
package com.daldera

import android.os.Build

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = DeviceModelModule.NAME)
class DeviceModelModule(reactContext: ReactApplicationContext) :
  NativeDeviceModelModuleSpec(reactContext) {

  companion object {
    const val NAME = "RNDeviceModelModule"
  }

  override fun getName() = NAME

  @ReactMethod
  override fun getDeviceModel(promise: Promise) {
    // A null MODEL becomes "", so null, "" and "  " all resolve as "unknown".
    val model = Build.MODEL?.trim() ?: ""
    promise.resolve(model.ifEmpty { "unknown" })
  }
}
