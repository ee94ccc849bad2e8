package c

import app.vpn.VpnState
import org.json.JSONObject

/** What the runtime's connectivity report says; reachable when its last check passed. */
class ConnectivitySnapshot(val state: String?) {
    val reachable: Boolean get() = state == "ok"
}

enum class WaitDecision { RESOLVE_CONNECTED, CONTINUE_WAITING, FAIL_STOPPED, TIMEOUT }

/**
 * Turns the service's stored state, the runtime's report and the time of the current connect
 * attempt into what the host sees.
 */
object VpnStateResolver {
    /**
     * Between the start intent and the service's first state write the stored state still reads
     * Stopped; for this long after an attempt starts that counts as connecting, not as failed.
     */
    const val STARTUP_GRACE_MS = 3_000L

    fun snapshot(report: JSONObject?): ConnectivitySnapshot =
        ConnectivitySnapshot(report?.optString("state", "unknown"))

    fun visibleState(raw: RawState, connectivity: ConnectivitySnapshot, attemptStartedAtMs: Long): VpnState =
        visibleState(raw, connectivity, attemptStartedAtMs, System.currentTimeMillis())

    fun visibleState(raw: RawState, connectivity: ConnectivitySnapshot, attemptStartedAtMs: Long, nowMs: Long): VpnState =
        when (raw) {
            RawState.Connected -> VpnState.CONNECTED
            // A passing check from the runtime shows the tunnel carries traffic before the service says so.
            RawState.Connecting -> if (connectivity.reachable) VpnState.CONNECTED else VpnState.CONNECTING
            RawState.Stopping -> VpnState.DISCONNECTING
            RawState.Stopped, RawState.Idle ->
                if (inGrace(attemptStartedAtMs, nowMs)) VpnState.CONNECTING else VpnState.DISCONNECTED
        }

    fun resolveWaitDecision(
        raw: RawState,
        connectivity: ConnectivitySnapshot,
        attemptStartedAtMs: Long,
        nowMs: Long,
        timeoutMs: Long,
        connectingObserved: Boolean
    ): WaitDecision {
        if (visibleState(raw, connectivity, attemptStartedAtMs, nowMs) == VpnState.CONNECTED) {
            return WaitDecision.RESOLVE_CONNECTED
        }
        if (raw == RawState.Stopped || raw == RawState.Idle) {
            // Stopped after Connecting was seen, or once the grace is over, is a failed start.
            return if (!connectingObserved && inGrace(attemptStartedAtMs, nowMs)) {
                WaitDecision.CONTINUE_WAITING
            } else {
                WaitDecision.FAIL_STOPPED
            }
        }
        if (attemptStartedAtMs > 0 && nowMs - attemptStartedAtMs >= timeoutMs) return WaitDecision.TIMEOUT
        return WaitDecision.CONTINUE_WAITING
    }

    private fun inGrace(attemptStartedAtMs: Long, nowMs: Long) =
        attemptStartedAtMs > 0 && nowMs - attemptStartedAtMs < STARTUP_GRACE_MS
}
