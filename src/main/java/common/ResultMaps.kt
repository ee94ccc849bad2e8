package common

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** Answer maps of the ProxyEngine module and the runtime's JSON read into bridge maps. */
object ResultMaps {
  /** The Android answer to prepare, in the shape shared with other platforms. */
  fun prepareResult(permissionState: String): WritableMap = prepareResultWithMessage(permissionState, null)

  fun prepareResultWithMessage(permissionState: String, message: String?): WritableMap =
    Arguments.createMap().apply {
      putString("platform", "android")
      putString("permissionState", permissionState)
      putString("serviceState", "not_applicable")
      putString("windowsDnsProtection", "not_applicable")
      if (message != null) putString("message", message)
    }

  /** The connectivity report sslocal writes; null when missing, blank or not JSON. */
  fun readConnectivityJson(noBackupDir: File): JSONObject? {
    val file = File(File(noBackupDir, "shadowsocksr"), "sslocal-connectivity.json")
    if (!file.exists()) return null
    return runCatching { file.readText().takeIf { it.isNotBlank() }?.let { JSONObject(it) } }.getOrNull()
  }

  fun toWritableMap(json: JSONObject): WritableMap = Arguments.makeNativeMap(toMap(json))

  fun toMap(json: JSONObject): Map<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    for (key in json.keys()) map[key] = plain(json.opt(key))
    return map
  }

  private fun plain(value: Any?): Any? = when (value) {
    is JSONObject -> toMap(value)
    is JSONArray -> List(value.length()) { plain(value.opt(it)) }
    JSONObject.NULL -> null
    else -> value
  }
}
