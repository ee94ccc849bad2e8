/*
 * Reports the system's Private DNS setting as a bridge map, along with whether it is in effect on
 * the active network, and opens the matching settings screen. queryStatus reads two global
 * settings, then the active network's link properties. openSettings tries the Private DNS screen
 * first and falls back to the settings home. Both return early below Android P.
 */
package common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/** The system's Private DNS setting and whether it is active on the current network; both ProxyEngine modules call it. */
object PrivateDnsHelper {
  fun queryStatus(context: Context): WritableMap {
    val result = Arguments.createMap()
    // Below API 28 the map holds only supported=false and mode "unsupported", with no "active" or
    // "serverName" keys.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      result.putBoolean("supported", false)
      result.putString("mode", "unsupported")
      return result
    }

    result.putBoolean("supported", true)
    var mode = "unknown"
    var specifier: String? = null
    try {
      // A missing or blank mode reads as "opportunistic". If reading throws, mode stays "unknown"
      // and specifier stays null.
      mode = Settings.Global.getString(context.contentResolver, "private_dns_mode")
        ?.takeIf { it.isNotBlank() }
        ?: "opportunistic"
      specifier = Settings.Global.getString(context.contentResolver, "private_dns_specifier")
    } catch (_: Throwable) {
      // ignore and fallback to unknown mode
    }
    result.putString("mode", mode)

    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetwork
    val linkProperties = activeNetwork?.let { cm.getLinkProperties(it) }
    // False when there is no active network or no link properties.
    result.putBoolean("active", linkProperties?.isPrivateDnsActive == true)

    // 优先使用当前网络实际生效的服务器名，其次是系统设置中的指定值
    val serverName = linkProperties?.privateDnsServerName?.takeIf { it.isNotBlank() }
      ?: specifier?.takeIf { it.isNotBlank() }

    // The key is left out rather than set to null, so callers must check whether it is present.
    if (!serverName.isNullOrBlank()) {
      result.putString("serverName", serverName)
    }
    return result
  }

  /** Opens the Private DNS settings page, or the settings home where there is none. */
  fun openSettings(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
    try {
      val packageManager: PackageManager = context.packageManager
      val intent = Intent("android.settings.PRIVATE_DNS_SETTINGS")
      // Checking first lets a device without this screen reach the fallback instead of throwing.
      if (intent.resolveActivity(packageManager) != null) {
        // Starting an activity from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
      }
      // 无私有 DNS 设置页时退回系统设置首页
      val fallbackIntent = Intent("android.settings.SETTINGS")
      fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(fallbackIntent)
      return true
    } catch (_: Throwable) {
      // Any failure, including a missing settings home, returns false.
      return false
    }
  }
}
