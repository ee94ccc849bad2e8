/*
 * Exposes one React Native method that resolves with a readable device name, preferring the name
 * set by the user over manufacturer and model.
 */
package com.brivelio

import android.os.Build
import android.provider.Settings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = DeviceNameModule.NAME)
class DeviceNameModule(private val reactContext: ReactApplicationContext) :
  NativeDeviceNameModuleSpec(reactContext) {

  companion object {
    /**
     * The name the module is registered under; getName returns the same constant.
     */
    const val NAME = "RNDeviceNameModule"
  }

  override fun getName() = NAME

  @ReactMethod
  override fun getDeviceName(promise: Promise) {
    // The name the user gave the device in Settings; without one, manufacturer and model.
    val name = Settings.Global.getString(reactContext.contentResolver, Settings.Global.DEVICE_NAME)?.trim()
    // Trimming the user-set name makes a whitespace-only name count as missing, and trimming the
    // fallback drops the trailing space when MODEL is empty, turning "Google " into "Google".
    promise.resolve(if (name.isNullOrEmpty()) "${Build.MANUFACTURER} ${Build.MODEL}".trim() else name)
  }
}
