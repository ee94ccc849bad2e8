/*
 * Displays a notice text and a username; its one button runs the caller's listener or, when none
 * is set, closes the dialog.
 */
package com.galdalio.clash.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.galdalio.clash.R

/**
 * Shows the stored notice for the user; the button runs the listener set by the caller.
 */
class NoticeViewDialog(activity: Activity, private val notice: String, private val username: String?) :
    Dialog(activity) {
    private var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notice_view)
        findViewById<TextView>(R.id.tvNoticeUser).text = username ?: ""
        findViewById<TextView>(R.id.tvNoticeContent).text = notice
        // With a listener set, the dialog stays open unless the listener dismisses it, because ?:
        // falls back only when listener is null.
        findViewById<TextView>(R.id.tvNoticeOk).setOnClickListener { listener?.invoke() ?: dismiss() }
    }

    fun setOnDialogClickListener(listener: () -> Unit) {
        this.listener = listener
    }
}
