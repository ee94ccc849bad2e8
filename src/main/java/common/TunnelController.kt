package common

import app.vpn.VpnServiceHolder
import com.solberel.app.proxyruntime.bg.ProxyNativeBridge
import org.json.JSONArray

/** The running tunnel's side: its local listen port and the IP targets its runtime lets bypass. */
object TunnelController {
  @Volatile
  var listenPort: Int = 51080
    private set

  private var pushedIps: List<String> = emptyList()

  fun setListenPort(port: Int) {
    listenPort = port
  }

  /** Hands the IP targets to the running tunnel's runtime; with no tunnel running there is none to tell. */
  @Synchronized
  fun addBypassTargets(ips: List<String>) {
    if (VpnServiceHolder.get() == null) return
    ProxyNativeBridge.instance.replaceSessionBypass(JSONArray(ips).toString(), JSONArray(pushedIps).toString())
    pushedIps = ips
  }

  @Synchronized
  fun clearBypassTargets() {
    if (VpnServiceHolder.get() == null || pushedIps.isEmpty()) return
    ProxyNativeBridge.instance.replaceSessionBypass("[]", JSONArray(pushedIps).toString())
    pushedIps = emptyList()
  }
}
