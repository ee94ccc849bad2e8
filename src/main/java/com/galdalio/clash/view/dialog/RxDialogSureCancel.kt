/*
 * A message dialog with confirm and cancel buttons whose actions the caller supplies; its views
 * are bound in init, so the setters work before show().
 */
package com.galdalio.clash.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.galdalio.clash.R

/** A message with a confirm and a cancel button. */
class RxDialogSureCancel(context: Context?) : Dialog(context!!) {

    private val contentView: TextView
    private val sureView: TextView
    private val cancelView: TextView

    init {
        setContentView(R.layout.dialog_sure_cancel)
        contentView = findViewById(R.id.tv_content)
        sureView = findViewById(R.id.tv_sure)
        cancelView = findViewById(R.id.tv_cancel)
    }

    fun setContent(content: String) {
        contentView.text = content
    }

    fun setSureListener(listener: View.OnClickListener) = sureView.setOnClickListener(listener)

    /**
     * Neither button dismisses the dialog by itself; the given listeners have to.
     */
    fun setCancelListener(listener: View.OnClickListener) = cancelView.setOnClickListener(listener)
}
