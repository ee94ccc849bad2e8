package com.solberel.app.proxyruntime

import android.os.Handler
import android.util.Log
import app.vpn.UnifiedVpnStatus
import app.vpn.VpnState
import c.NotificationController
import c.RawState
import c.StateAction
import c.StateTransitionPolicy
import c.VpnStateResolver
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import common.ParsedConfig
import common.ProxyStateStore
import common.ResultMaps
import common.StatusResult

/**
 * The ProxyEngine module's view of the VPN service: the service's stored state, the runtime's
 * connectivity report and the current connect attempt become the status the host sees, and each
 * change of it goes to the host as a status event.
 */
class StatusBridge(
  private val context: ReactApplicationContext,
  private val mainHandler: Handler,
  private val eventName: String,
  private val logTag: String
) {
  @Volatile private var attemptStartedAtMs = 0L
  @Volatile private var config: ParsedConfig? = null
  private var lastEmitted: VpnState? = null

  /** Start time of the current connect attempt; 0 when there is none. */
  fun setTimestamp(ms: Long) {
    attemptStartedAtMs = ms
  }

  fun setConfig(parsed: ParsedConfig) {
    config = parsed
  }

  fun currentConfig(): ParsedConfig? = config

  fun currentState(): String = ProxyStateStore.currentState(context)

  fun buildStatus(state: String): WritableMap = StatusResult.toMap(status(visible(RawState.parse(state))))

  fun refresh() = publish(currentState())

  /** Sends the status the state leads to, when it differs from the last one sent. */
  @Synchronized
  fun publish(state: String) {
    val decision = StateTransitionPolicy.resolveForeground(RawState.parse(state), connectivity(), attemptStartedAtMs, lastEmitted)
    if (!decision.shouldEmit) return
    lastEmitted = decision.emitVisible
    if (decision.resetConnectAttempt) attemptStartedAtMs = 0L
    when (decision.notificationAction) {
      StateAction.ENABLE -> NotificationController.startForeground(51080)
      StateAction.DISABLE -> NotificationController.cancel()
      StateAction.NONE -> {}
    }
    val status = status(decision.emitVisible)
    mainHandler.post {
      try {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit(eventName, StatusResult.toMap(status))
      } catch (e: Exception) {
        Log.e(logTag, "status event: ${e.message}")
      }
    }
  }

  private fun visible(raw: RawState): VpnState = VpnStateResolver.visibleState(raw, connectivity(), attemptStartedAtMs)

  private fun connectivity() = VpnStateResolver.snapshot(ResultMaps.readConnectivityJson(context.noBackupFilesDir))

  private fun status(visible: VpnState): UnifiedVpnStatus {
    val host = config?.serverHost()
    return when (visible) {
      VpnState.CONNECTED -> UnifiedVpnStatus.connected(host ?: "unknown")
      VpnState.CONNECTING -> UnifiedVpnStatus.connecting(host)
      VpnState.DISCONNECTING -> UnifiedVpnStatus.disconnecting(host)
      VpnState.DISCONNECTED -> UnifiedVpnStatus.disconnected()
    }
  }

  /** For the launcher's wait: what the state and the runtime's report decide, at this moment. */
  fun waitDecision(raw: RawState, nowMs: Long, timeoutMs: Long, connectingObserved: Boolean) =
    VpnStateResolver.resolveWaitDecision(raw, connectivity(), attemptStartedAtMs, nowMs, timeoutMs, connectingObserved)
}
