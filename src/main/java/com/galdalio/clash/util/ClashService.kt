package com.galdalio.clash.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.cncat.vpn.common.constants.Intents
import com.cncat.vpn.common.util.intent
import com.cncat.vpn.service.TunService

/**
 * Returns the VPN consent request while the user has not granted it; otherwise starts the tunnel
 * service and returns null.
 */
fun startClashService(context: Context): Intent? {
    VpnService.prepare(context)?.let { return it }
    context.startService(TunService::class.intent)
    return null
}

/** Asks the running tunnel service to stop; it answers with ACTION_CLASH_STOPPED. */
fun stopClashService(context: Context) {
    context.sendBroadcast(Intent(Intents.ACTION_CLASH_REQUEST_STOP).setPackage(context.packageName))
}
