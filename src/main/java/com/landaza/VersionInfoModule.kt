/*
 * Reports the app's own version code and version name to React Native as strings. Both methods
 * read the host package's PackageInfo through one helper and resolve "unknown" instead of
 * rejecting when lookup fails or the name is null.
 */
package com.landaza

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.pm.PackageInfoCompat

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = VersionInfoModule.NAME)
class VersionInfoModule(private val reactContext: ReactApplicationContext) :
  NativeVersionInfoSpec(reactContext) {

  companion object {
    const val NAME = "VersionInfo"
  }

  private fun getPackageInfo(): PackageInfo {
    val pm = reactContext.packageManager
    val pkg = reactContext.packageName
    // API 33 and later take the PackageInfoFlags overload; older releases use the deprecated
    // int-flag form, both with no extra flags.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
    } else {
      @Suppress("DEPRECATION")
      pm.getPackageInfo(pkg, 0)
    }
  }

  override fun getName() = NAME

  @ReactMethod
  override fun getVersionCode(promise: Promise) {
    // The long version code is turned into a decimal string, e.g. 10203 becomes "10203".
    runCatching { PackageInfoCompat.getLongVersionCode(getPackageInfo()) }
      .onSuccess { promise.resolve(it.toString()) }
      .onFailure { promise.resolve("unknown") }
  }

  @ReactMethod
  override fun getVersionName(promise: Promise) {
    runCatching { getPackageInfo().versionName }
      .onSuccess { promise.resolve(it ?: "unknown") }
      .onFailure { promise.resolve("unknown") }
  }
}
