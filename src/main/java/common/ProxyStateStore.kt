package common

import android.content.Context
import c.ServiceConstants

/** The VPN service's stored state and this session's bypass targets (both kept by the service side). */
object ProxyStateStore {
  @JvmField
  val ACTION_STOP: String = ServiceConstants.ACTION_STOP

  fun currentState(context: Context): String = ServiceConstants.readState(context)

  /** The error code the service stored with its state (in the service's preferences); null when none. */
  fun lastError(context: Context): String? =
    context.getSharedPreferences("rn_shadowsocksr_new", Context.MODE_PRIVATE).getString("error", null)?.ifEmpty { null }

  class BypassSnapshot(private val ips: List<String>, private val domains: List<String>) {
    fun targetCount(): Int = ips.size + domains.size
    fun ipTargets(): List<String> = ips
    fun domainTargets(): List<String> = domains
  }

  fun bypassSnapshot(): BypassSnapshot {
    val targets = ServiceConstants.sessionBypassTargets()
    synchronized(targets) { return BypassSnapshot(targets.ips(), targets.domains()) }
  }

  /** The session's targets become exactly these; true when that changed them. */
  fun replaceBypassTargets(ips: List<String>, domains: List<String>): Boolean {
    val targets = ServiceConstants.sessionBypassTargets()
    synchronized(targets) {
      if (targets.ips() == ips.distinct() && targets.domains() == domains.distinct()) return false
      ServiceConstants.clearSessionBypass()
      ServiceConstants.addSessionBypass(domains, ips)
      return true
    }
  }

  /** True when there was something to clear. */
  fun clearBypassTargets(): Boolean = ServiceConstants.clearSessionBypass()
}
