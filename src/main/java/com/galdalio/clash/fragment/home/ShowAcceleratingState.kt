/*
 * Sets the home screen to its accelerating look: the Accelerating label and the selected icon,
 * with loading hidden.
 */
package com.galdalio.clash.fragment.home

import com.galdalio.clash.R

fun HomeFragment.showAcceleratingState() {
    clickView.setText(resources.getString(R.string.Accelerating))
    accelerateIcon.setImageResource(R.mipmap.yjl_home_clink_select_bg)
    hideLoading()
}
