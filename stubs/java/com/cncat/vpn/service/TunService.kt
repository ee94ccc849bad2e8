// Stand-in for the proxy core's tunnel service: runs the core on the active profile, announces start and stop.
package com.cncat.vpn.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import com.cncat.vpn.common.constants.Intents
import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.LogMessage
import kotlinx.coroutines.runBlocking

class TunService : VpnService() {
    private val stopRequest = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(Intents.ACTION_CLASH_REQUEST_STOP)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(stopRequest, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(stopRequest, filter)
    }

    /** Without an active, fetched profile the service stops again at once. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Clash.running) return START_NOT_STICKY
        val active = runBlocking { ProfileManager(this@TunService).queryActive() }
        val text = active?.let { ProfileManager.configOf(this, it.uuid) }
        try {
            Clash.start(text ?: throw IllegalStateException("no active profile"))
        } catch (e: Exception) {
            Clash.log(LogMessage.Level.Error, "tunnel start failed: $e")
            stopSelf()
            return START_NOT_STICKY
        }
        sendBroadcast(Intent(Intents.ACTION_CLASH_STARTED).setPackage(packageName))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(stopRequest)
        val wasRunning = Clash.running
        Clash.stop()
        if (wasRunning) sendBroadcast(Intent(Intents.ACTION_CLASH_STOPPED).setPackage(packageName))
        super.onDestroy()
    }
}
