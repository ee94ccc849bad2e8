// Stand-in for the proxy core's broadcast actions (sent inside the app's own package).
package com.cncat.vpn.common.constants

object Intents {
    const val ACTION_CLASH_STARTED = "com.cncat.vpn.intent.action.CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = "com.cncat.vpn.intent.action.CLASH_STOPPED"
    const val ACTION_CLASH_REQUEST_STOP = "com.cncat.vpn.intent.action.CLASH_REQUEST_STOP"
    const val ACTION_OVERRIDE_CHANGED = "com.cncat.vpn.intent.action.OVERRIDE_CHANGED"
    const val ACTION_NODE_LIST = "com.cncat.vpn.intent.action.NODE_LIST"
    const val ACTION_Glo_Mode = "com.cncat.vpn.intent.action.GLO_MODE"
}
