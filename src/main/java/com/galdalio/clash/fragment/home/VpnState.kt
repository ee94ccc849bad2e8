package com.galdalio.clash.fragment.home

import androidx.lifecycle.lifecycleScope
import com.galdalio.clash.R
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Clears the running flag when the system has no VPN active (any more); another app's VPN never sets it. */
fun HomeFragment.refreshVpnState() {
    if (context?.let { Utils.isVpnActive(it) } != true) HomeFragment.clashRunning = false
}

/** The start failed: back to the stopped state, and say so. */
fun HomeFragment.showVpnError() {
    lifecycleScope.launch(Dispatchers.Main) {
        hideLoading()
        updateAccelerateState(HomeFragment.CLASH_STOP, false)
        RxToast.error(resources.getString(R.string.vpnStartingError))
    }
}
