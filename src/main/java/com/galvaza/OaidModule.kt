/*
 * Exposes the device's OAID to JavaScript as a promise under the module name "Oaid". The promise
 * is resolved with the identifier, or rejected with OAID_UNSUPPORTED when the device has no
 * provider or gets an empty value.
 */
package com.galvaza

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier

@ReactModule(name = OaidModule.NAME)
class OaidModule(private val reactContext: ReactApplicationContext) :
  NativeOaidSpec(reactContext) {

  companion object {
    /**
     * JavaScript looks the module up by this name.
     */
    const val NAME = "Oaid"
  }

  override fun getName() = NAME

  @ReactMethod
  override fun getDeviceId(promise: Promise) {
    // Devices without an OAID provider, or whose provider gives none, reject.
    val oaid = if (DeviceID.supportedOAID(reactContext)) DeviceIdentifier.getOAID(reactContext) else null
    if (oaid.isNullOrEmpty()) {
      promise.reject("OAID_UNSUPPORTED", "OAID is not available on this device")
    } else {
      promise.resolve(oaid)
    }
  }
}
