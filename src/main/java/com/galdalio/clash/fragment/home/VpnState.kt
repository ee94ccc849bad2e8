package com.galdalio.clash.fragment.home

import androidx.lifecycle.lifecycleScope
import com.galdalio.clash.R
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.RxToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Takes the running flag from the system's VPN state, which may have changed meanwhile. */
fun HomeFragment.refreshVpnState() {
    HomeFragment.clashRunning = context?.let { Utils.isVpnActive(it) } ?: false
}

/** The start failed: back to the stopped state, and say so. */
fun HomeFragment.showVpnError() {
    lifecycleScope.launch(Dispatchers.Main) {
        hideLoading()
        updateAccelerateState(HomeFragment.CLASH_STOP, false)
        RxToast.error(resources.getString(R.string.vpnStartingError))
    }
}
