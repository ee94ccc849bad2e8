/*
 * Turns a UnifiedVpnStatus into the map the host receives; okStatus and errorStatus both build a
 * disconnected status, and errorStatus puts its message in error.
 */
package common

import app.vpn.UnifiedVpnStatus
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/** A VPN status as the bridge map the host receives. */
object StatusResult {
  fun okStatus(): WritableMap = toMap(UnifiedVpnStatus.disconnected())

  fun errorStatus(message: String): WritableMap = toMap(UnifiedVpnStatus.disconnected().copy(error = message))

  fun toMap(status: UnifiedVpnStatus): WritableMap = Arguments.createMap().apply {
    putString("state", status.state.wireName())
    status.error?.let { putString("error", it) }
    // Optional fields are left out rather than written as null; connectedAt goes as a double
    // because bridge maps have no long type.
    status.connectedAt?.let { putDouble("connectedAt", it.toDouble()) }
    status.serverHost?.let { putString("serverHost", it) }
  }
}
