/*
 * Settles bridge promises. reject turns a ProxyEngineException's VpnError into a reject code, a
 * message and a user-info map, so JavaScript can read the code and any details without parsing the
 * message text.
 */
package common

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise

object PromiseResults {
  fun resolve(promise: Promise, value: Any?) = promise.resolve(value)

  /** The error code is the reject code; code, message and details go along as user info. */
  fun reject(promise: Promise, e: ProxyEngineException) {
    val error = e.error
    val code = error.code().wireName()
    val info = Arguments.createMap().apply {
      putString("code", code)
      putString("message", error.message)
      // Only non-null detail fields are written, so a field the error lacks is an absent key, not
      // a null.
      error.details()?.let { d ->
        putMap("details", Arguments.createMap().apply {
          d.field()?.let { putString("field", it) }
          d.reason()?.let { putString("reason", it) }
          d.host()?.let { putString("host", it) }
          d.port()?.let { putInt("port", it) }
          d.componentName()?.let { putString("component", it) }
          d.exitCode()?.let { putInt("exitCode", it) }
        })
      }
    }
    promise.reject(code, error.message, info)
  }
}
