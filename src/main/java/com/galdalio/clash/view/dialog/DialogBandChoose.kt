/*
 * A two-option dialog: each option dismisses it first and then reports the choice, true for phone
 * and false for email.
 */
package com.galdalio.clash.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.galdalio.clash.R

/**
 * Lets the user choose binding by phone or by email; it closes and the listener gets isPhone.
 */
class DialogBandChoose(activity: Activity) : Dialog(activity) {
    /**
     * With no listener set, a tap only closes the dialog.
     */
    private var listener: OnBandClickListener? = null

    interface OnBandClickListener {
        fun onBandClick(isPhone: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_band_choose)
        findViewById<TextView>(R.id.tvBandPhone).setOnClickListener { dismiss(); listener?.onBandClick(true) }
        findViewById<TextView>(R.id.tvBandEmail).setOnClickListener { dismiss(); listener?.onBandClick(false) }
    }

    /**
     * The listener is read when an option is pressed, so it can also be set after show().
     */
    fun setOnBandClickListener(listener: OnBandClickListener) {
        this.listener = listener
    }
}
