package c

import app.vpn.VpnState

enum class StateAction { ENABLE, DISABLE, NONE }

/** Decides whether a state change is sent to the host and what happens to the notification. */
object StateTransitionPolicy {
    class Decision(
        val shouldEmit: Boolean,
        val emitVisible: VpnState,
        val resetConnectAttempt: Boolean,
        val notificationAction: StateAction
    )

    fun resolveForeground(
        raw: RawState,
        connectivity: ConnectivitySnapshot,
        attemptStartedAtMs: Long,
        lastEmitted: VpnState?
    ): Decision {
        // Stopped once Connecting was shown ends the attempt; only before that is it the start not yet
        // picked up by the service.
        val stoppedAfterConnecting = (raw == RawState.Stopped || raw == RawState.Idle) && lastEmitted == VpnState.CONNECTING
        val visible = if (stoppedAfterConnecting) VpnState.DISCONNECTED
        else VpnStateResolver.visibleState(raw, connectivity, attemptStartedAtMs)
        // Only a change is sent; the same state twice in a row is sent once.
        if (visible == lastEmitted) return Decision(false, visible, false, StateAction.NONE)
        val action = when (visible) {
            VpnState.CONNECTED -> StateAction.ENABLE
            VpnState.DISCONNECTED -> StateAction.DISABLE
            else -> StateAction.NONE
        }
        // An attempt ends once it is connected or has fallen back to idle.
        val reset = attemptStartedAtMs > 0 && (visible == VpnState.CONNECTED || visible == VpnState.DISCONNECTED)
        return Decision(true, visible, reset, action)
    }
}
