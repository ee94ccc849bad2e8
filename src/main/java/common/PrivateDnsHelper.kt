package common

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/** The system's Private DNS setting and whether it is active on the current network. */
object PrivateDnsHelper {
  fun queryStatus(context: Context): WritableMap {
    val result = Arguments.createMap()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      result.putBoolean("supported", false)
      result.putString("mode", "unsupported")
      return result
    }
    result.putBoolean("supported", true)
    // A missing or blank mode reads as "opportunistic" (the system default).
    val mode = Settings.Global.getString(context.contentResolver, "private_dns_mode")
      ?.takeIf { it.isNotBlank() } ?: "opportunistic"
    val specifier = Settings.Global.getString(context.contentResolver, "private_dns_specifier")
    result.putString("mode", mode)

    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val linkProperties = cm.activeNetwork?.let { cm.getLinkProperties(it) }
    result.putBoolean("active", linkProperties?.isPrivateDnsActive == true)
    // The server the network actually uses comes first, then the one named in the settings.
    val serverName = linkProperties?.privateDnsServerName?.takeIf { it.isNotBlank() }
      ?: specifier?.takeIf { it.isNotBlank() }
    if (serverName != null) result.putString("serverName", serverName)
    return result
  }

  /** Opens the Private DNS settings page, or the settings home where there is none. */
  fun openSettings(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
    return try {
      var intent = Intent("android.settings.PRIVATE_DNS_SETTINGS")
      if (intent.resolveActivity(context.packageManager) == null) intent = Intent(Settings.ACTION_SETTINGS)
      context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      true
    } catch (_: RuntimeException) {
      false
    }
  }
}
