/*
 * Ends a failed initialization repair by closing the fragment's loading dialog and showing an
 * error toast; run on the main thread.
 */
package com.galdalio.clash.fragment.setting

import com.galdalio.clash.R
import com.galdalio.clash.view.RxToast

class FixTimeoutTask(private val fragment: SettingFragment) {
    fun execute() {
        fragment.hideLoading()
        RxToast.error(fragment.resources.getString(R.string.FixTimeout))
    }
}
