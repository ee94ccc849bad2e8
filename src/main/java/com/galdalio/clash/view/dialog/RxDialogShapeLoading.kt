/*
 * A loading dialog set up in init, so setMessage works even before show().
 */
package com.galdalio.clash.view.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.galdalio.clash.R

/** A loading spinner with a message. */
class RxDialogShapeLoading(context: Context) : Dialog(context) {

    private val messageView: TextView

    init {
        setContentView(R.layout.dialog_shape_loading)
        // The back key can still cancel it; only outside taps are blocked.
        setCanceledOnTouchOutside(false)
        messageView = findViewById(R.id.tv_loading_msg)
    }

    fun setMessage(msg: String) {
        messageView.text = msg
    }
}
