package common

import c.VpnError

/** A failure the ProxyEngine module rejects with; the typed error (code, message, details) is the shared VpnError. */
class ProxyEngineException(val error: VpnError) : Exception(error.message, error) {
  companion object {
    fun needsPermission() = ProxyEngineException(VpnError.notAuthorized())
    fun alreadyRunning() = ProxyEngineException(VpnError.alreadyConnecting())
    fun notRunning() = ProxyEngineException(VpnError.stopping())
    fun fromMessage(message: String?) = ProxyEngineException(VpnError.fromMessage(message))
  }
}
