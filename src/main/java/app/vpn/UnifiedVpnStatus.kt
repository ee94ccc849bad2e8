/*
 * Holds a snapshot of VPN state with an optional error, connect time and server host, and its
 * factory functions build the common states.
 */
package app.vpn

data class UnifiedVpnStatus(
    val state: VpnState,
    val error: String? = null,
    val connectedAt: Long? = null,
    val serverHost: String? = null
) {
    companion object {
        fun disconnected() = UnifiedVpnStatus(VpnState.DISCONNECTED)
        /**
         * Among the factories only this one sets connectedAt, which defaults to the wall-clock
         * milliseconds at call time.
         */
        fun connected(serverHost: String, connectedAt: Long = System.currentTimeMillis()) = 
            UnifiedVpnStatus(VpnState.CONNECTED, connectedAt = connectedAt, serverHost = serverHost)
        fun connecting(serverHost: String?) = UnifiedVpnStatus(VpnState.CONNECTING, serverHost = serverHost)
        fun disconnecting(serverHost: String?) = UnifiedVpnStatus(VpnState.DISCONNECTING, serverHost = serverHost)
    }
}
