package com.galdalio.clash.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.MainActivity

class MainApplication : Application() {

    companion object {
        var app: MainApplication? = null

        /** Looked up at most once per process (RegisterActivity); empty where OAID is unsupported. */
        var OAID: String = ""

        /** The core's ss1 and ss2, set when RegisterActivity is created. */
        var KEY2: String = ""
        var IV2: String = ""

        /**
         * Asks whether to restart after a host switch. Restart clears the task and opens MainActivity
         * again; cancel stays on the current screen.
         */
        fun restartApp(activity: Activity, listener: OnRestartButtonListener) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.restart_app_hint)
                .setCancelable(false)
                .setPositiveButton(R.string.restart_app) { _, _ ->
                    listener.enterButton()
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                    activity.finish()
                }
                .setNegativeButton(R.string.cancel) { _, _ -> listener.cancelButton() }
                .show()
        }
    }

    interface OnRestartButtonListener {
        fun cancelButton()
        fun enterButton()
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        MMKV.initialize(this)
    }
}
