/*
 * Parses the VPN's configuration pieces from a JSONObject or a React Native ReadableMap into
 * immutable data classes, and writes some of them back to JSON. Three private helpers turn absent,
 * null or blank values into Kotlin null, so an optional field reads as null rather than as an
 * empty string or zero. RoutingConfig builds its rules through Rule's own parsers and its geo
 * paths through GeoData, and its toJson nests GeoData's JSON under "geoData". GeoData and
 * FailoverConfig leave null fields out of their JSON, and their fromJson reads an absent key back
 * as null, so their values survive a round trip.
 */
package app.vpn

import com.facebook.react.bridge.ReadableMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * isNull is true both for a missing key and for JSON null, so either one gives null, as does a
 * blank string such as "  ".
 */
private fun JSONObject.stringOrNull(key: String): String? =
    optString(key, "").takeIf { !isNull(key) && it.isNotBlank() }

/**
 * hasKey is checked before isNull; a missing key, a null value and a blank string all come back as
 * null.
 */
private fun ReadableMap.stringOrNull(key: String): String? =
    if (hasKey(key) && !isNull(key)) getString(key)?.takeIf { it.isNotBlank() } else null

/**
 * Numbers cross the bridge as Double; callers narrow them with toInt or toLong, which truncate, so
 * 2.9 becomes 2.
 */
private fun ReadableMap.numberOrNull(key: String): Double? =
    if (hasKey(key) && !isNull(key)) getDouble(key) else null

/** Per-app rule: "proxy" allows only the listed packages, "bypass" excludes them. */
data class PerAppConfig(val isEnabled: Boolean, val mode: String, val packages: List<String>) {
    companion object {
        /**
         * A missing "packages" array gives an empty list, "enabled" defaults to false and "mode"
         * defaults to "bypass".
         */
        fun fromJson(json: JSONObject): PerAppConfig {
            val list = json.optJSONArray("packages")
            // With no array the range is 0 until 0, so the list is empty; blank entries are
            // dropped, so ["a", "", "b"] gives [a, b].
            val packages = (0 until (list?.length() ?: 0)).mapNotNull { list?.optString(it)?.takeIf { p -> p.isNotBlank() } }
            return PerAppConfig(json.optBoolean("enabled", false), json.optString("mode", "bypass"), packages)
        }
    }
}

/** Paths of the rule databases sslocal reads. */
data class GeoData(val geositePath: String?, val geoipPath: String?, val aclPath: String?) {
    /**
     * Each null path is left out, so a GeoData with all three paths null writes an empty object.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        geositePath?.let { put("geositePath", it) }
        geoipPath?.let { put("geoipPath", it) }
        aclPath?.let { put("aclPath", it) }
    }

    companion object {
        /**
         * A null object gives a null GeoData, while an object with none of the three keys gives a
         * GeoData whose paths are all null.
         */
        fun fromJson(json: JSONObject?): GeoData? = json?.let {
            GeoData(it.stringOrNull("geositePath"), it.stringOrNull("geoipPath"), it.stringOrNull("aclPath"))
        }

        fun fromReadableMap(map: ReadableMap?): GeoData? = map?.let {
            GeoData(it.stringOrNull("geositePath"), it.stringOrNull("geoipPath"), it.stringOrNull("aclPath"))
        }
    }
}

/** Routing rules in order, and the geo databases they name. */
data class RoutingConfig(val rules: List<Rule>, val geoData: GeoData?) {
    /**
     * The geo argument lets a caller write these rules with other geo paths, or with none by
     * passing null, without copying the config.
     */
    fun toJson(geo: GeoData? = geoData): JSONObject = JSONObject().apply {
        put("rules", JSONArray().apply { rules.forEach { put(it.toJson()) } })
        geo?.let { put("geoData", it.toJson()) }
    }

    companion object {
        fun fromJson(json: JSONObject): RoutingConfig {
            val array = json.optJSONArray("rules")
            // optJSONObject yields null for an entry that is not an object, so such entries are
            // skipped instead of failing the whole list.
            val rules = (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it)?.let(Rule::fromJson) }
            return RoutingConfig(rules, GeoData.fromJson(json.optJSONObject("geoData")))
        }

        fun fromReadableMap(map: ReadableMap): RoutingConfig {
            // A missing or null "rules" key gives an empty rule list, not an error.
            val array = if (map.hasKey("rules") && !map.isNull("rules")) map.getArray("rules") else null
            val rules = (0 until (array?.size() ?: 0)).mapNotNull { array?.getMap(it)?.let(Rule::fromReadableMap) }
            val geo = if (map.hasKey("geoData") && !map.isNull("geoData")) map.getMap("geoData") else null
            return RoutingConfig(rules, GeoData.fromReadableMap(geo))
        }
    }
}

/** The runtime's connectivity check: which URL, how often, and where it writes its report. */
data class UrlTestConfig(
    val url: String? = null,
    val intervalSec: Int? = null,
    val timeoutSec: Int? = null,
    val expectedStatus: Int? = null,
    val reportPath: String? = null
) {
    companion object {
        /**
         * A present key is read with optInt, which converts what it can, so 30, 30.7 and "30" all
         * read as 30; an absent key stays null.
         */
        fun fromJson(json: JSONObject): UrlTestConfig = UrlTestConfig(
            url = json.stringOrNull("url"),
            intervalSec = if (json.has("intervalSec")) json.optInt("intervalSec") else null,
            timeoutSec = if (json.has("timeoutSec")) json.optInt("timeoutSec") else null,
            expectedStatus = if (json.has("expectedStatus")) json.optInt("expectedStatus") else null,
            reportPath = json.stringOrNull("reportPath")
        )

        /**
         * Each number is truncated toward zero by toInt, so a timeout of 4.8 seconds becomes 4.
         */
        fun fromReadableMap(map: ReadableMap): UrlTestConfig = UrlTestConfig(
            url = map.stringOrNull("url"),
            intervalSec = map.numberOrNull("intervalSec")?.toInt(),
            timeoutSec = map.numberOrNull("timeoutSec")?.toInt(),
            expectedStatus = map.numberOrNull("expectedStatus")?.toInt(),
            reportPath = map.stringOrNull("reportPath")
        )
    }
}

/** Texts of the service's notification and the VPN session name. */
data class AndroidConfig(
    val channelName: String = "VPN",
    val title: String = "VPN",
    val text: String = "",
    val sessionName: String = "VPN"
) {
    companion object {
        fun fromJson(json: JSONObject): AndroidConfig {
            // d supplies the defaults, so {"title": " "} keeps the title "VPN" and a missing
            // "text" keeps the empty text.
            val d = AndroidConfig()
            return AndroidConfig(
                json.stringOrNull("channelName") ?: d.channelName,
                json.stringOrNull("title") ?: d.title,
                json.stringOrNull("text") ?: d.text,
                json.stringOrNull("sessionName") ?: d.sessionName
            )
        }
    }
}

/** When to leave a failing server for the next one. */
data class FailoverConfig(val enabled: Boolean?, val maxFailures: Int?, val cooldownMs: Long?) {
    fun toJson(): JSONObject = JSONObject().apply {
        enabled?.let { put("enabled", it) }
        maxFailures?.let { put("maxFailures", it) }
        cooldownMs?.let { put("cooldownMs", it) }
    }

    companion object {
        /**
         * A field is null unless its key is present and not JSON null, so {"enabled": null} reads
         * as an unset enabled rather than false.
         */
        fun fromJson(json: JSONObject): FailoverConfig = FailoverConfig(
            if (json.has("enabled") && !json.isNull("enabled")) json.optBoolean("enabled") else null,
            if (json.has("maxFailures") && !json.isNull("maxFailures")) json.optInt("maxFailures") else null,
            if (json.has("cooldownMs") && !json.isNull("cooldownMs")) json.optLong("cooldownMs") else null
        )

        /**
         * A null map gives a null config; cooldownMs is truncated by toLong, so 1500.9 becomes
         * 1500.
         */
        fun fromReadableMap(map: ReadableMap?): FailoverConfig? = map?.let {
            FailoverConfig(
                if (it.hasKey("enabled") && !it.isNull("enabled")) it.getBoolean("enabled") else null,
                it.numberOrNull("maxFailures")?.toInt(),
                it.numberOrNull("cooldownMs")?.toLong()
            )
        }
    }
}

data class CidrAddress(val address: String, val prefixLength: Int)

data class RouteSpec(val address: String, val prefixLength: Int)
