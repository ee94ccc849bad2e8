package com.galdalio.clash.levellog

import android.app.Application
import android.util.Log
import com.galdalio.clash.util.CommonUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app log: each line goes to logcat and to filesDir/applogs/<process name>.log, the file the settings tab uploads. */
object AppLog {

    @Synchronized
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
        val dir = File(CommonUtils.getApp().filesDir, "applogs")
        dir.mkdirs()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        File(dir, "${Application.getProcessName()}.log").appendText("$time I/$tag: $msg\n")
    }
}
