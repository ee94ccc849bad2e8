/*
 * A confirm dialog whose two buttons do nothing themselves: neither closes the dialog, so the
 * listener has to dismiss it once it has acted.
 */
package com.galdalio.clash.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.galdalio.clash.R

/**
 * Asks to confirm the account deletion; the caller's listener decides what each button does.
 */
class DialogSureCancelLogOut(activity: Activity) : Dialog(activity) {
    /**
     * With no listener set, both buttons are inert.
     */
    private var listener: ActivityLinkListener? = null

    interface ActivityLinkListener {
        fun onAgreeClickListener()
        fun onDisagreeClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sure_cancel_logout)
        findViewById<TextView>(R.id.tvLogOutSure).setOnClickListener { listener?.onAgreeClickListener() }
        findViewById<TextView>(R.id.tvLogOutCancel).setOnClickListener { listener?.onDisagreeClickListener() }
    }

    /**
     * Shows only while the activity is not finishing; otherwise the call does nothing.
     */
    fun showDialog(activity: Activity) {
        if (!activity.isFinishing) show()
    }

    fun setOnDialogClickListener(listener: ActivityLinkListener) {
        this.listener = listener
    }
}
