/*
 * Lets React Native read the app's signing-certificate fingerprint and run a signature check, both
 * delegated to CertGuard.
 */
package google.appintegrity

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = AppIntegrityModule.NAME)
class AppIntegrityModule(private val reactContext: ReactApplicationContext) :
  NativeAppIntegritySpec(reactContext) {

  companion object {
    const val NAME = "AppIntegrity"
  }

  override fun getName() = NAME

  @ReactMethod
  override fun getSigningCertFingerprint(promise: Promise) {
    // Any exception from CertGuard yields null, which the promise resolves with instead of
    // rejecting.
    val fingerprint = runCatching { CertGuard.INSTANCE.getSigningCertSha256(reactContext) }.getOrNull()
    promise.resolve(fingerprint)
  }

  @ReactMethod
  override fun verify(promise: Promise) {
    // Debug builds resolve true without checking; otherwise true is resolved only after
    // verifyOrExit returns, and any thrown exception rejects with code INTEGRITY_ERROR.
    runCatching {
      if (CertGuard.INSTANCE.isDebugBuild(reactContext)) {
        promise.resolve(true)
      } else {
        CertGuard.INSTANCE.verifyOrExit(reactContext)
        promise.resolve(true)
      }
    }.onFailure { promise.reject("INTEGRITY_ERROR", it.message, it) }
  }
}
