// Stand-in for the proxy core's log observer.
package com.cncat.vpn.service.remote

import com.cncat.vpn.core.model.LogMessage

fun interface ILogObserver {
    fun newItem(log: LogMessage)
}
