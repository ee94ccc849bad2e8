package app.vpn

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import java.io.IOException

typealias LogCallback = (String) -> Unit

/** What NetworkMonitor hears about the underlying (non-VPN) networks. */
interface NetworkCallback {
    fun onAvailable(net: Any)
    fun onLost(net: Any)
    fun onRecovered(net: Any)
}

/** The platform side NetworkMonitor asks for the current network and registers with. */
interface NetworkRegistrar {
    fun currentNetwork(): Any?
    fun register(cb: NetworkCallback)
    fun unregister(cb: NetworkCallback)
}

/** Every ConnectivityManager.NetworkCallback event, forwarded as it comes. */
interface NetworkEventSink {
    fun onAvailable(network: Network) {}
    fun onBlockedStatusChanged(network: Network, blocked: Boolean) {}
    fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {}
    fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {}
    fun onLosing(network: Network, maxMsToLive: Int) {}
    fun onLost(network: Network) {}
    fun onUnavailable() {}
}

class NetworkUnavailableException(message: String) : IOException(message)
