package app.vpn

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents a routing rule.
 *
 * Each rule matches certain destinations and specifies an action
 * (defaults to "direct" when parsed without one).
 */
data class Rule(
    /** Domain matching - exact domain names */
    val domain: List<String>?,
    /** Domain matching - domain suffix */
    val domainSuffix: List<String>?,
    /** Domain matching - domain keyword */
    val domainKeyword: List<String>?,
    /** Domain matching - regex pattern */
    val domainRegex: List<String>?,
    /** IP ranges */
    val ip: List<String>?,
    /** GeoSite rule set names */
    val geosite: List<String>?,
    /** GeoIP rule set names */
    val geoip: List<String>?,
    /** Action when rule matches */
    val action: String,
    /** Outbound name, or null if none */
    val outbound: String?,
) {
    /**
     * Converts this rule to a JSON object.
     */
    fun toJson(): JSONObject {
        // Null lists and a null outbound are left out, so fromJson reads them back as null.
        return JSONObject().apply {
            domain?.let { put("domain", JSONArray(it)) }
            domainSuffix?.let { put("domainSuffix", JSONArray(it)) }
            domainKeyword?.let { put("domainKeyword", JSONArray(it)) }
            domainRegex?.let { put("domainRegex", JSONArray(it)) }
            ip?.let { put("ip", JSONArray(it)) }
            geosite?.let { put("geosite", JSONArray(it)) }
            geoip?.let { put("geoip", JSONArray(it)) }
            put("action", action)
            outbound?.let { put("outbound", it) }
        }
    }

    companion object {
        /**
         * Parses a Rule from a JSON object.
         */
        fun fromJson(json: JSONObject): Rule {
            // A missing action becomes "direct", and a missing or blank outbound becomes null.
            // Every list, ip, geosite and geoip included, goes through parseDomains.
            return Rule(
                domain = json.optJSONArray("domain")?.parseDomains(),
                domainSuffix = json.optJSONArray("domainSuffix")?.parseDomains(),
                domainKeyword = json.optJSONArray("domainKeyword")?.parseDomains(),
                domainRegex = json.optJSONArray("domainRegex")?.parseDomains(),
                ip = json.optJSONArray("ip")?.parseDomains(),
                geosite = json.optJSONArray("geosite")?.parseDomains(),
                geoip = json.optJSONArray("geoip")?.parseDomains(),
                action = json.optString("action", "direct"),
                outbound = json.optString("outbound", "").takeIf { it.isNotBlank() }
            )
        }

        /**
         * Parses a Rule from a ReadableMap (from React Native).
         */
        fun fromReadableMap(map: ReadableMap): Rule {
            // Unlike fromJson, entries are not trimmed and a blank outbound string is kept as it
            // is.
            return Rule(
                domain = map.getArray("domain")?.toStringList(),
                domainSuffix = map.getArray("domainSuffix")?.toStringList(),
                domainKeyword = map.getArray("domainKeyword")?.toStringList(),
                domainRegex = map.getArray("domainRegex")?.toStringList(),
                ip = map.getArray("ip")?.toStringList(),
                geosite = map.getArray("geosite")?.toStringList(),
                geoip = map.getArray("geoip")?.toStringList(),
                action = map.getString("action") ?: "direct",
                outbound = map.getString("outbound")
            )
        }

        // Trimmed non-empty entries, or null when there are none.
        fun JSONArray.parseDomains(): List<String>? {
            // For example, ["  a.com ", "", "b.com"] gives ["a.com", "b.com"], and ["", " "] gives
            // null. An empty list therefore reads back as null, not as empty.
            val result = mutableListOf<String>()
            for (i in 0 until length()) {
                optString(i, "").trim()
                    .takeIf { it.isNotEmpty() }
                    ?.let { result.add(it) }
            }
            return result.takeIf { it.isNotEmpty() }
        }

        // Non-null entries, or null when there are none.
        fun ReadableArray.toStringList(): List<String>? {
            val result = mutableListOf<String>()
            for (i in 0 until size()) {
                // Null entries are skipped, so an array holding only nulls yields null.
                getString(i)?.let { result.add(it) }
            }
            return result.takeIf { it.isNotEmpty() }
        }
    }
}
