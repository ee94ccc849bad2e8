package app.vpn

/**
 * The state a VPN status shows to the host; wireName is the string sent across the bridge.
 */
enum class VpnState(private val wire: String) {
    DISCONNECTED("idle"),
    CONNECTING("connecting"),
    CONNECTED("connected"),
    DISCONNECTING("disconnecting");

    fun wireName(): String = wire
}
