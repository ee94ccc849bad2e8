// Stand-in for the proxy core's fetch observer.
package com.cncat.vpn.service.remote

import com.cncat.vpn.core.model.FetchStatus

fun interface IFetchObserver {
    fun updateStatus(status: FetchStatus)
}
