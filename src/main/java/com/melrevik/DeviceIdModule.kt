/*
 * Exposes the device's Android ID to JavaScript through a React Native module registered as
 * DeviceId; getDeviceId reads it from secure settings and settles its promise once.
 */
package com.melrevik

import android.provider.Settings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = DeviceIdModule.NAME)
class DeviceIdModule(private val reactContext: ReactApplicationContext) :
  NativeDeviceIdSpec(reactContext) {

  companion object {
    const val NAME = "DeviceId"
  }

  override fun getName() = NAME

  @ReactMethod
  override fun getDeviceId(promise: Promise) {
    // Android's per-app, per-device identifier; a device without one rejects.
    val id = Settings.Secure.getString(reactContext.contentResolver, Settings.Secure.ANDROID_ID)
    // An empty string counts the same as a missing one, so the promise never resolves with a blank
    // ID.
    if (id.isNullOrEmpty()) {
      promise.reject("DEVICE_ID_UNAVAILABLE", "ANDROID_ID is not set")
    } else {
      promise.resolve(id)
    }
  }
}
