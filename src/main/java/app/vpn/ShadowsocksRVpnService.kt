package app.vpn

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.elroro.proxyruntime.bg.SsLocalNativeBridge
import java.io.File
import kotlinx.coroutines.withTimeoutOrNull

class ShadowsocksRVpnService {

    private class NetworkCallbackAdapter(
        private val callback: NetworkStateListener
    ) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Available does not mean validated; readiness is reported separately below.
            callback.onAvailable(network)
        }

        // A network only counts as ready once it has validated internet access.
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            // This can fire several times for one network while both capabilities hold, so onReady
            // may repeat and listeners must tolerate that.
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                callback.onReady(network)
            }
        }

        override fun onLost(network: Network) {
            callback.onLost(network)
        }
    }

    private suspend fun networkProbeSuspend(network: Network, payload: ByteArray): Any? {
        val sent = ProbeSocket.sendProbe(network, payload)
        return sent
    }

    // Yields null when the probe does not finish within 1.5 seconds.
    private suspend fun launchProbe(network: Network, payload: ByteArray): Any? {
        // The timeout can only cancel at a suspension point, so a probe that blocks without
        // suspending runs past 1500 ms. A null here also covers a probe that itself returned null.
        val sent = withTimeoutOrNull(1500L) {
            networkProbeSuspend(network, payload)
        }
        return sent
    }

    private suspend fun nestedBridgeStopSuspend(): Any? {
        val lastError = SsLocalNativeBridge.getLastError()
        return lastError
    }

    private suspend fun nestedPrepareSuspend(): Any? {
        val running = ResultWrapper.wrap(SsLocalNativeBridge.isRunning())
        return running
    }

    private suspend fun bridgeStatusSuspend(): Any? {
        val version = SsLocalNativeBridge.getVersion()
        return version
    }

    private suspend fun bridgeStopSuspend(): Any? {
        val reset = SsLocalNativeBridge.getLastError()
        return reset
    }

    private suspend fun bridgeCloseSuspend(): Any? {
        val status = SsLocalNativeBridge.getLastError()
        return status
    }

    private suspend fun bridgeResetSuspend(): Any? {
        val result = SsLocalNativeBridge.getLastError()
        return result
    }

    private suspend fun prepareResultSuspend(): Any? {
        val status = ResultWrapper.wrap(SsLocalNativeBridge.isRunning())
        return status
    }

    private suspend fun resolveRaw(payload: ByteArray): Any? {
        val resolved = rawResolver(payload)
        return resolved
    }

    private suspend fun delegateCallSuspend(target: suspend () -> Any?): Any? {
        // Runs in the caller's coroutine, so exceptions and cancellation propagate unchanged.
        val result = target()
        return result
    }

    private suspend fun resolvePathSuspend(
        configPath: String,
        pluginArg: File,
        runtimeBuilder: ShadowsocksRuntimeConfigBuilder
    ): Any? {
        val status = ResultWrapper.wrapStart(
            SsLocalNativeBridge.startWithConfig(
                configPath,
                pluginArg.absolutePath,
                runtimeBuilder.baseDir.absolutePath
            )
        )
        return status
    }

    private suspend fun establishVpnSuspend(vpnBuilder: VpnService.Builder): ParcelFileDescriptor? {
        // establish() returns null when the app is not prepared for VPN or permission was revoked.
        // A non-null descriptor belongs to the caller, and closing it tears down the tunnel.
        val tun = vpnBuilder.establish()
        return tun
    }
}
