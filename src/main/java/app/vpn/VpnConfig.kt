/*
 * Builds a VpnConfig from a JSON object and tolerates missing keys. Nested sections are parsed
 * only when they are present as objects, android falls back to a default AndroidConfig, and scalar
 * fields take fixed defaults. At least one profile is always produced, because an empty result
 * falls back to parsing "profile" or the root object itself.
 */
package app.vpn

import androidx.core.math.MathUtils
import org.json.JSONObject

data class VpnConfig(
  val profiles: List<Profile>,
  val localPort: Int,
  val dnsPort: Int,
  val mtu: Int,
  val perApp: PerAppConfig?,
  val routing: RoutingConfig?,
  val urlTest: UrlTestConfig?,
  val selection: ServerSelectionConfig?,
  val blockQuic: Boolean,
  val android: AndroidConfig,
  val remoteDnsAddress: String
) {
  companion object {
    fun fromJson(json: JSONObject): VpnConfig {
      val profileList = mutableListOf<Profile>()
      val profilesArray = json.optJSONArray("profiles")
      if (profilesArray != null && profilesArray.length() > 0) {
        for (i in 0 until profilesArray.length()) {
          // Entries that are not JSON objects are skipped without error.
          profilesArray.optJSONObject(i)?.let { profileList.add(Profile.fromJson(it)) }
        }
      }
      if (profileList.isEmpty()) {
        // Covers a missing array, an empty array and an array with no object entries. Without a
        // "profile" key, the profile fields are read from the top level of the config.
        val profileObj = json.optJSONObject("profile") ?: json
        profileList.add(Profile.fromJson(profileObj))
      }

      val perApp = json.optJSONObject("perApp")?.let { PerAppConfig.fromJson(it) }
      val routing = json.optJSONObject("routing")?.let { RoutingConfig.fromJson(it) }
      val urlTest = json.optJSONObject("urlTest")?.let { UrlTestConfig.fromJson(it) }
      val selection = json.optJSONObject("selection")?.let { ServerSelectionConfig.fromJson(it) }
      val android = json.optJSONObject("android")?.let { AndroidConfig.fromJson(it) } ?: AndroidConfig()

      val localPort = json.optInt("localPort", 51080)
      val dnsPort = json.optInt("dnsPort", 51081)
      // Out-of-range values are pinned to the nearest bound. For example, 100 becomes 576, 20000
      // becomes 16384 and 1400 stays as it is.
      val mtu = MathUtils.clamp(json.optInt("mtu", 1500), 576, 16384)
      val blockQuic = json.optBoolean("blockQuic", false)
      // A missing or whitespace-only address falls back to 8.8.8.8.
      val remoteDnsAddress = json.optString("remoteDnsAddress").let {
        if (it.isBlank()) "8.8.8.8" else it
      }

      return VpnConfig(
        profiles = profileList,
        localPort = localPort,
        dnsPort = dnsPort,
        mtu = mtu,
        perApp = perApp,
        routing = routing,
        urlTest = urlTest,
        selection = selection,
        blockQuic = blockQuic,
        android = android,
        remoteDnsAddress = remoteDnsAddress
      )
    }
  }
}
