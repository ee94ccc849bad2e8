package common

import org.json.JSONObject

/** A start or update request: the service's config JSON, its TUN address and DNS servers, the state it leads to. */
class ParsedConfig(
  private val config: JSONObject,
  private val tunAddress: String,
  private val dnsServers: List<String>,
  private val state: String
) {
  fun configJson(): String = config.toString()
  fun tunAddress(): String = tunAddress
  fun dnsServers(): List<String> = dnsServers
  fun state(): String = state
  /** The first server's host, shown in the status while this config runs. */
  fun serverHost(): String? = config.optJSONArray("profiles")?.optJSONObject(0)?.optString("host") ?: config.optString("host", null)
}
