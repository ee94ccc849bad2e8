/*
 * All four levels show the same short toast on the application context, so a call needs no
 * activity.
 */
package com.galdalio.clash.view

import android.widget.Toast
import com.galdalio.clash.util.CommonUtils

object RxToast {
    fun error(msg: String) = show(msg)
    fun warning(msg: String) = show(msg)
    fun info(msg: String) = show(msg)
    fun success(msg: String) = show(msg)

    private fun show(msg: String) {
        Toast.makeText(CommonUtils.getApp(), msg, Toast.LENGTH_SHORT).show()
    }
}
