package com.galdalio.clash.conf

import android.content.Context

object Conf {
    const val TAG = "ClashApp"

    /** The name of the profile the app imports its subscription under. */
    fun getClashConfName(context: Context?): String = "${context?.packageName}.subscription"
}
