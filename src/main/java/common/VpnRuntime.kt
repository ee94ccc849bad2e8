package common

import android.app.Service
import android.content.Context
import app.vpn.DualStackTunPlan
import app.vpn.VpnConfig
import c.RawState
import c.ServiceConstants
import c.VpnError
import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

/** Reads start and update requests into the VPN service's config, and watches the service stop. */
object VpnRuntime {
  /** Both ProxyEngine modules run the one VPN service the manifest declares. */
  @Suppress("UNUSED_PARAMETER")
  fun vpnServiceClassFor(moduleName: String): Class<out Service> = ServiceConstants::class.java

  /** The request map is the service's config (profiles, mtu, routing, ...). */
  fun parseConfig(request: ReadableMap): ParsedConfig = parse(JSONObject(request.toHashMap() as Map<*, *>))

  /** The update's keys over the running config: what the update leaves out stays as it was. */
  fun parseUpdateConfig(request: ReadableMap, current: ParsedConfig?): ParsedConfig {
    val merged = JSONObject(current?.configJson() ?: "{}")
    val update = JSONObject(request.toHashMap() as Map<*, *>)
    for (key in update.keys()) merged.put(key, update.get(key))
    return parse(merged)
  }

  private fun parse(config: JSONObject): ParsedConfig {
    val vpnConfig = VpnConfig.fromJson(config)
    return ParsedConfig(
      config,
      DualStackTunPlan.defaultPlan().interfaceCidrs.joinToString(","),
      listOf(vpnConfig.remoteDnsAddress),
      RawState.Connecting.name
    )
  }

  /** The checks the service makes before it starts: at least one profile, each valid. */
  fun validateConfig(configJson: String) {
    val config = VpnConfig.fromJson(JSONObject(configJson))
    try {
      require(config.profiles.isNotEmpty()) { "profiles must not be empty" }
      config.profiles.forEach { it.validate() }
    } catch (e: IllegalArgumentException) {
      throw ProxyEngineException(VpnError.invalid("server", e.message ?: "invalid"))
    }
  }

  /** Waits up to about 3 s for the service to report it stopped; false when it did not. */
  fun waitForStop(context: Context): Boolean {
    repeat(30) {
      val state = RawState.parse(ProxyStateStore.currentState(context))
      if (state == RawState.Stopped || state == RawState.Idle) return true
      Thread.sleep(100)
    }
    return false
  }
}
