package com.galdalio.clash.util

import android.app.Application
import com.galdalio.clash.app.MainApplication

object CommonUtils {

    /** Usernames: 6 to 32 letters, digits, '_', '.', '@' or '-' (phone numbers and emails fit). */
    private val USERNAME = Regex("^[A-Za-z0-9_.@-]{6,32}$")

    fun getApp(): Application = MainApplication.app!!

    fun checkUsername(username: String): Boolean = USERNAME.matches(username)
}
