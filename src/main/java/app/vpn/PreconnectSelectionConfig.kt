/*
 * Holds optional preconnect-selection settings and converts them to and from JSON and a React
 * Native ReadableMap. Each field is nullable: both parsers leave a field null when its key is
 * missing or explicitly null, and toJson writes only non-null fields, so missing keys stay missing
 * through a JSON round trip.
 */
package app.vpn

import com.facebook.react.bridge.ReadableMap

import org.json.JSONObject

data class PreconnectSelectionConfig(
  val enabled: Boolean?,
  val poolSize: Int?,
  val maxIdleMs: Long?,
  val checkIntervalMs: Long?
) {
  companion object Parser {
    /**
     * Returns null for a null object. Values that are present are read with opt getters, so a
     * value that can't be converted becomes false or 0 instead of throwing.
     */
    fun fromJson(json: JSONObject?): PreconnectSelectionConfig? {
      if (json == null) return null
      return PreconnectSelectionConfig(
        enabled = if (json.has("enabled") && !json.isNull("enabled")) {
          json.optBoolean("enabled")
        } else {
          null
        },
        poolSize = if (json.has("poolSize") && !json.isNull("poolSize")) {
          json.optInt("poolSize")
        } else {
          null
        },
        maxIdleMs = if (json.has("maxIdleMs") && !json.isNull("maxIdleMs")) {
          json.optLong("maxIdleMs")
        } else {
          null
        },
        checkIntervalMs = if (json.has("checkIntervalMs") && !json.isNull("checkIntervalMs")) {
          json.optLong("checkIntervalMs")
        } else {
          null
        }
      )
    }

    fun fromReadableMap(map: ReadableMap?): PreconnectSelectionConfig? {
      if (map == null) return null
      return PreconnectSelectionConfig(
        enabled = if (map.hasKey("enabled") && !map.isNull("enabled")) {
          map.getBoolean("enabled")
        } else {
          null
        },
        poolSize = if (map.hasKey("poolSize") && !map.isNull("poolSize")) {
          // JavaScript numbers arrive as doubles, so they are read with getDouble and truncated
          // toward zero; for example, 2.9 becomes 2.
          map.getDouble("poolSize").toInt()
        } else {
          null
        },
        maxIdleMs = if (map.hasKey("maxIdleMs") && !map.isNull("maxIdleMs")) {
          map.getDouble("maxIdleMs").toLong()
        } else {
          null
        },
        checkIntervalMs = if (map.hasKey("checkIntervalMs") && !map.isNull("checkIntervalMs")) {
          map.getDouble("checkIntervalMs").toLong()
        } else {
          null
        }
      )
    }
  }

  fun toJson(): JSONObject {
    val json = JSONObject()
    enabled?.let { json.put("enabled", it) }
    poolSize?.let { json.put("poolSize", it) }
    maxIdleMs?.let { json.put("maxIdleMs", it) }
    checkIntervalMs?.let { json.put("checkIntervalMs", it) }
    return json
  }
}
