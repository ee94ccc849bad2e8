/*
 * Tracks which underlying network to use and runs requests on it, retrying once on a newly fetched
 * network after a network failure. registerCallback seeds the cached network from the registrar
 * and installs a callback that updates it as networks appear, drop out or come back. withNetwork
 * and fetchNetwork read that same cached value, so it is shared between the callback and the
 * callers. unregisterCallback removes the callback and clears the cache, and registerCallback has
 * to run again before updates resume.
 */
package app.vpn

import java.io.IOException

class NetworkMonitor(
    private val registrar: NetworkRegistrar,
    private val onInfo: LogCallback,
    private val onWarn: LogCallback
) {
    /**
     * Written from the callback and read by request callers, so it is volatile to make each write
     * visible to the other threads; null means no usable network is known.
     */
    @Volatile private var network: Any? = null
    private var callback: NetworkCallback? = null

    fun registerCallback() {
        network = registrar.currentNetwork()
        onInfo("当前底层网络: $network")
        val cb = object : NetworkCallback {
            override fun onAvailable(net: Any) {
                onInfo("底层网络可用: $net")
                network = net
            }

            override fun onLost(net: Any) {
                onWarn("底层网络丢失: $net")
                // Only the loss of the network in use triggers a switch, and losing any other
                // network leaves the current choice alone.
                if (network == net) {
                    val fallback = registrar.currentNetwork()
                    // If the registrar still reports the network that was just lost, that counts
                    // as having no fallback.
                    if (fallback != null && fallback != net) {
                        onInfo("切换到备用网络: $fallback")
                        network = fallback
                    } else {
                        onWarn("无可用备用网络")
                        network = null
                    }
                }
            }

            override fun onRecovered(net: Any) {
                // Recovery only fills an empty slot and never replaces a network that is already
                // chosen.
                if (network == null) {
                    onInfo("网络恢复可用: $net")
                    network = net
                }
            }
        }
        // Stored before register is called, so unregisterCallback still tries to unregister even
        // if register threw.
        callback = cb
        try {
            registrar.register(cb)
        } catch (e: Exception) {
            onWarn("注册网络回调失败: ${e.message}")
        }
    }

    fun unregisterCallback() {
        val cb = callback
        if (cb != null) {
            try {
                registrar.unregister(cb)
            } catch (e: Exception) {
                onWarn("注销网络回调失败: ${e.message}")
            }
        }
        // Cleared whether or not unregister succeeded.
        callback = null
        network = null
    }

    fun fetchNetwork(): Any? {
        // A fresh non-null answer from the registrar replaces the cache, while a null answer keeps
        // the cached value instead of erasing it.
        val current = registrar.currentNetwork()
        if (current != null) {
            network = current
        }
        return network
    }

    suspend fun withNetwork(
        request: ByteArray,
        action: suspend (network: Any, request: ByteArray) -> ByteArray
    ): ByteArray {
        val net = network ?: fetchNetwork() ?: throw IOException("no underlying network")
        return try {
            action(net, request)
        } catch (e: Exception) {
            // Retry once on a freshly fetched network after a network failure
            if (e is NetworkUnavailableException || e is IOException) {
                // Only one retry is made, and an exception from the second action propagates. If
                // no network can be fetched, the original exception is rethrown. The fetched
                // network may be the same one that just failed.
                val fallback = fetchNetwork() ?: throw e
                action(fallback, request)
            } else {
                throw e
            }
        }
    }
}
