package com.galdalio.clash.conf

object Conf {
    const val TAG = "ClashApp"
}
