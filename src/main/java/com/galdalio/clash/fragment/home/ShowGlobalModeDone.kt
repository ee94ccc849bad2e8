/*
 * Ends a mode change by hiding the loading view and showing the success toast.
 */
package com.galdalio.clash.fragment.home

import com.galdalio.clash.R
import com.galdalio.clash.view.RxToast

fun HomeFragment.showGlobalModeDone() {
    hideLoading()
    RxToast.info(resources.getString(R.string.modelchangSuccess))
}
