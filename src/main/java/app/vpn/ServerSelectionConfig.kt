/*
 * Holds the server selection settings (strategy, failover and preconnect) and converts them from a
 * JSON object or a React Native ReadableMap, and back to JSON. Both factories return null for null
 * input. Nested sections are handed to FailoverConfig and PreconnectSelectionConfig.
 */
package app.vpn

import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

data class ServerSelectionConfig(
    val strategy: String?,
    val failover: FailoverConfig?,
    val preconnect: PreconnectSelectionConfig?,
) {
    companion object {
        fun fromJson(json: JSONObject?): ServerSelectionConfig? {
            if (json == null) return null
            val failover = json.optJSONObject("failover")?.let { FailoverConfig.fromJson(it) }
            val preconnect = json.optJSONObject("preconnect")?.let { PreconnectSelectionConfig.fromJson(it) }
            // optString falls back to an empty string, so a missing key, "" and a whitespace-only
            // value all end up as a null strategy.
            val strategy = json.optString("strategy", "").takeIf { it.isNotBlank() }
            return ServerSelectionConfig(
                strategy = strategy,
                failover = failover,
                preconnect = preconnect
            )
        }

        fun fromReadableMap(map: ReadableMap?): ServerSelectionConfig? {
            if (map == null) return null
            val strategy = map.getString("strategy")?.takeIf { it.isNotBlank() }
            // hasKey is checked first, so a missing key gives a null failover without calling
            // getMap.
            val failover = if (map.hasKey("failover")) FailoverConfig.fromReadableMap(map.getMap("failover")) else null
            val preconnect = if (map.hasKey("preconnect")) {
                PreconnectSelectionConfig.fromReadableMap(map.getMap("preconnect"))
            } else {
                null
            }
            return ServerSelectionConfig(
                strategy = strategy,
                failover = failover,
                preconnect = preconnect
            )
        }
    }

    /**
     * The three keys are written only when they carry content. A null strategy is left out, and so
     * is a nested section that serialises to an empty object, so a failover with no fields set
     * produces no "failover" key rather than {}.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            strategy?.let { put("strategy", it) }
            failover?.let {
                val failoverJson = it.toJson()
                if (failoverJson.length() > 0) put("failover", failoverJson)
            }
            preconnect?.let {
                val preconnectJson = it.toJson()
                if (preconnectJson.length() > 0) put("preconnect", preconnectJson)
            }
        }
    }
}
