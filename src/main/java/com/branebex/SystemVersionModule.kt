/*
 * Resolves a promise with the trimmed Android OS release string for React Native, falling back to
 * "unknown" when nothing usable is reported.
 */
package com.branebex

import android.os.Build

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = SystemVersionModule.NAME)
class SystemVersionModule(private val reactContext: ReactApplicationContext) :
  NativeSystemVersionModuleSpec(reactContext) {

  companion object {
    const val NAME = "RNSystemVersionModule"
  }

  override fun getName() = NAME

  @ReactMethod
  override fun getSystemVersion(promise: Promise) {
    // Null and whitespace-only values both become "", so one check below covers both.
    val version = Build.VERSION.RELEASE?.trim() ?: ""
    if (version.isEmpty()) {
      promise.resolve("unknown")
    } else {
      promise.resolve(version)
    }
  }
}
