/*
 * Holds optional UoT settings read from JSON or a React Native map, checks them, and writes them
 * back as JSON. A field stays null when its key is absent or null, and serialization emits only
 * the fields that are not null.
 */
package app.vpn

import c.VpnError
import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

data class UotConfig(
    val mode: String?,
    val fallbackToUdp: Boolean?,
    val tcpNoDelay: Boolean?,
    val connectTimeoutMs: Long?
) {
    /**
     * Writes the no-delay flag under the key tcpNodelay; toLegacyJson differs only by using
     * tcpNoDelay.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        mode?.let { put("mode", it) }
        fallbackToUdp?.let { put("fallbackToUdp", it) }
        tcpNoDelay?.let { put("tcpNodelay", it) }
        connectTimeoutMs?.let { put("connectTimeoutMs", it) }
    }

    fun toLegacyJson(): JSONObject = JSONObject().apply {
        mode?.let { put("mode", it) }
        fallbackToUdp?.let { put("fallbackToUdp", it) }
        tcpNoDelay?.let { put("tcpNoDelay", it) }
        connectTimeoutMs?.let { put("connectTimeoutMs", it) }
    }

    /**
     * Only fields that are not null are checked, and each failure throws VpnError.invalid naming
     * the field, such as uot.mode.
     */
    fun validate() {
        mode?.let {
            if (it !in VALID_MODES) {
                throw VpnError.invalid("uot.mode", "必须是 off/prefer/force")
            }
        }
        connectTimeoutMs?.let {
            // Zero and negative timeouts are rejected, while null passes as unset.
            if (it <= 0) throw VpnError.invalid("uot.connectTimeoutMs", "必须大于 0")
        }
    }

    companion object {
        private val VALID_MODES = setOf("off", "prefer", "force")

        fun parse(obj: JSONObject?): UotConfig? {
            obj ?: return null
            // The empty default together with isNotBlank turns a missing, empty or whitespace-only
            // mode into null.
            val mode = obj.optString("mode", "").takeIf { it.isNotBlank() }
            val fallbackToUdp = if (obj.has("fallbackToUdp") && !obj.isNull("fallbackToUdp")) {
                obj.optBoolean("fallbackToUdp")
            } else null
            // Both spellings are accepted and tcpNoDelay wins, so {tcpNoDelay:false,
            // tcpNodelay:true} gives false.
            val tcpNoDelay = when {
                obj.has("tcpNoDelay") && !obj.isNull("tcpNoDelay") -> obj.optBoolean("tcpNoDelay")
                obj.has("tcpNodelay") && !obj.isNull("tcpNodelay") -> obj.optBoolean("tcpNodelay")
                else -> null
            }
            val connectTimeoutMs = if (obj.has("connectTimeoutMs") && !obj.isNull("connectTimeoutMs")) {
                // A value that is not numeric yields 0, which validate later rejects.
                obj.optLong("connectTimeoutMs", 0)
            } else null
            return UotConfig(
                mode = mode,
                fallbackToUdp = fallbackToUdp,
                tcpNoDelay = tcpNoDelay,
                connectTimeoutMs = connectTimeoutMs
            )
        }

        fun fromReadableMap(map: ReadableMap?): UotConfig? {
            map ?: return null
            val mode = map.getString("mode")?.takeIf { it.isNotBlank() }
            val fallbackToUdp = if (map.hasKey("fallbackToUdp") && !map.isNull("fallbackToUdp")) {
                map.getBoolean("fallbackToUdp")
            } else null
            val tcpNoDelay = when {
                // Unlike parse, this reads only the tcpNoDelay spelling.
                map.hasKey("tcpNoDelay") && !map.isNull("tcpNoDelay") -> map.getBoolean("tcpNoDelay")
                else -> null
            }
            val connectTimeoutMs = if (map.hasKey("connectTimeoutMs") && !map.isNull("connectTimeoutMs")) {
                // Bridge numbers arrive as doubles, and toLong truncates them, so 1500.9 becomes
                // 1500.
                map.getDouble("connectTimeoutMs").toLong()
            } else null
            return UotConfig(
                mode = mode,
                fallbackToUdp = fallbackToUdp,
                tcpNoDelay = tcpNoDelay,
                connectTimeoutMs = connectTimeoutMs
            )
        }
    }
}
