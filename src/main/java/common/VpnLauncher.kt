/*
 * Starts the VPN service and settles the promise with the outcome. startVpn completes the config,
 * hands it and the attempt's start time to StatusBridge, and sends ACTION_START. A background
 * thread then polls the stored state every 100 ms and lets StatusBridge.waitDecision choose each
 * step; every settlement is posted to the main looper.
 */
package common

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import c.RawState
import c.ServiceConstants
import c.VpnError
import c.WaitDecision
import com.facebook.react.bridge.Promise
import com.solberel.app.proxyruntime.StatusBridge
import org.json.JSONObject

/** Sends the start command to the VPN service and settles the promise with how the start ended. */
object VpnLauncher {
  private const val TIMEOUT_MS = 20_000L

  fun startVpn(
    context: Context,
    serviceClass: Class<out Service>,
    configJson: String,
    tunAddress: String,
    dnsServers: List<String>,
    state: String,
    promise: Promise,
    statusBridge: StatusBridge,
    name: String,
    proxyPort: Long? = null,
    proxyHttpPort: Long? = null
  ) {
    val config = JSONObject(configJson)
    // the local proxy listens on the port the request names, else on the tunnel's
    if (!config.has("localPort")) config.put("localPort", proxyPort ?: TunnelController.listenPort.toLong())
    statusBridge.setConfig(ParsedConfig(config, tunAddress, dnsServers, state))
    Log.i(name, "start: tun=$tunAddress dns=$dnsServers localPort=${config.opt("localPort")} httpPort=$proxyHttpPort")

    val intent = Intent(context, serviceClass).apply {
      action = ServiceConstants.ACTION_START
      putExtra("configJson", config.toString())
    }
    // From Android O the start needs startForegroundService, which requires the service to enter
    // the foreground promptly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
    statusBridge.setTimestamp(System.currentTimeMillis())

    val mainHandler = Handler(Looper.getMainLooper())
    Thread {
      try {
        var observed = false
        while (true) {
          val raw = RawState.parse(ProxyStateStore.currentState(context))
          when (statusBridge.waitDecision(raw, System.currentTimeMillis(), TIMEOUT_MS, observed)) {
            WaitDecision.RESOLVE_CONNECTED -> {
              statusBridge.publish(RawState.Connected.name)
              mainHandler.post { promise.resolve(statusBridge.buildStatus(RawState.Connected.name)) }
              return@Thread
            }
            WaitDecision.CONTINUE_WAITING -> {
              // observed latches once Connecting or Connected is seen and is passed to every later
              // decision.
              if (raw == RawState.Connecting || raw == RawState.Connected) observed = true
              Thread.sleep(100)
            }
            WaitDecision.FAIL_STOPPED -> {
              // The attempt has ended, so its start time is cleared before the stopped state is
              // published.
              statusBridge.setTimestamp(0L)
              statusBridge.publish(raw.name)
              // The error the service stored with its state, or null, becomes the rejection.
              val error = ProxyStateStore.lastError(context)
              mainHandler.post { PromiseResults.reject(promise, ProxyEngineException(VpnError.fromMessage(error))) }
              return@Thread
            }
            WaitDecision.TIMEOUT -> {
              // TIMEOUT_MS / 1000 is 20, so the message reads start timed out (20s).
              mainHandler.post { PromiseResults.reject(promise, ProxyEngineException.fromMessage("start timed out (${TIMEOUT_MS / 1000}s)")) }
              return@Thread
            }
          }
        }
      } catch (e: Exception) {
        // An interrupted sleep or any failure while reading state rejects the promise with that
        // exception's message.
        mainHandler.post { PromiseResults.reject(promise, ProxyEngineException.fromMessage(e.message)) }
      }
    }.start()
  }
}
