/*
 * Shows and removes the foreground notification of the VPN service that VpnServiceHolder currently
 * holds.
 */
package c

import android.app.Notification
import android.app.Service
import androidx.core.app.NotificationCompat
import app.vpn.AndroidConfig
import app.vpn.VpnServiceHolder

/** Raises or removes the running VPN service's foreground notification; nothing happens when no service runs. */
object NotificationController {
    fun startForeground(id: Int) {
        val service = VpnServiceHolder.get() ?: return
        // A fresh AndroidConfig, so the notification shows the default texts, title "VPN" and
        // empty body text, whatever the host configured.
        val config = AndroidConfig()
        // Posted on the "shadowsocksr" channel; the small icon falls back to the platform's
        // default app icon when the app declares none, which shows as icon id 0.
        val notification: Notification = NotificationCompat.Builder(service, "shadowsocksr")
            .setContentTitle(config.title)
            .setContentText(config.text)
            .setSmallIcon(service.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon)
            .setOngoing(true)
            .build()
        service.startForeground(id, notification)
    }

    fun cancel() {
        // STOP_FOREGROUND_REMOVE also takes the notification down, not just the foreground status.
        VpnServiceHolder.get()?.stopForeground(Service.STOP_FOREGROUND_REMOVE)
    }
}
