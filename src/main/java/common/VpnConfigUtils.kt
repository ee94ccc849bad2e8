package common

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import com.solberel.app.proxyruntime.bg.ProxyNativeBridge
import java.net.InetAddress
import org.json.JSONObject

object VpnConfigUtils {
  /** Bypass inputs split into IP targets (addresses and CIDR ranges) and domain targets, each once. */
  fun splitTargets(inputs: List<String>): Pair<List<String>, List<String>> {
    val ips = LinkedHashSet<String>()
    val domains = LinkedHashSet<String>()
    for (input in inputs) {
      if (isIpTarget(input)) ips.add(input) else domains.add(input.lowercase().trimEnd('.'))
    }
    return Pair(ips.toList(), domains.toList())
  }

  private fun isIpTarget(value: String): Boolean {
    val address = value.substringBefore('/')
    val prefix = value.substringAfter('/', "")
    if (prefix.isNotEmpty() && (prefix.length > 3 || !prefix.all { it.isDigit() })) return false
    if (address.contains(':')) {
      // only literals reach InetAddress, so no name is ever looked up
      return address.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' || it == ':' || it == '.' } &&
        runCatching { InetAddress.getByName(address) }.isSuccess
    }
    val parts = address.split('.')
    return parts.size == 4 && parts.all { it.length in 1..3 && it.all(Char::isDigit) && it.toInt() <= 255 }
  }

  /** The node's VPN config, built by the native runtime from the request. */
  @Suppress("UNUSED_PARAMETER")
  fun buildNodeConfig(params: ReadableMap, context: Context): Map<String, Any?> {
    val input = JSONObject(params.toHashMap() as Map<*, *>).toString()
    return ResultMaps.toMap(JSONObject(ProxyNativeBridge.instance.buildNodeVpnConfig(input)))
  }
}
