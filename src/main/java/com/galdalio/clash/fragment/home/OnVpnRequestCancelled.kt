/*
 * Handles a declined VPN permission request: it hides loading, sets the stopped state, resets the
 * accelerate icon and shows an error toast.
 */
package com.galdalio.clash.fragment.home

import com.galdalio.clash.R
import com.galdalio.clash.levellog.AppLog
import com.galdalio.clash.view.RxToast

fun HomeFragment.onVpnRequestCancelled() {
    hideLoading()
    updateAccelerateState(HomeFragment.CLASH_STOP, false)

    accelerateIcon.setImageResource(R.mipmap.yjl_home_clink_bg)
    RxToast.info(resources.getString(R.string.vpnStartingError))
    AppLog.i("NewAccFragment", "vpnRequest::VPN权限点击取消")
}
