/*
 * Ends a successful initialization repair by closing the fragment's loading dialog and showing an
 * info toast; run on the main thread.
 */
package com.galdalio.clash.fragment.setting

import com.galdalio.clash.R
import com.galdalio.clash.view.RxToast

class RepairDoneTask(private val fragment: SettingFragment) {
    fun execute() {
        fragment.hideLoading()
        RxToast.info(fragment.resources.getString(R.string.RepairCompletedInit))
    }
}
