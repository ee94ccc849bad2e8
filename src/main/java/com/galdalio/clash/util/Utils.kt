/*
 * Stateless helpers for input checks, device identity and connectivity. Each check reads its
 * answer fresh from the system or the given text and keeps nothing between calls.
 */
package com.galdalio.clash.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings

object Utils {

    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    /**
     * Exactly 11 digits: a leading 1, then 3 to 9, then nine more; for example 13800000000 matches
     * and 12800000000 does not.
     */
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /**
     * A null text counts as not an email instead of throwing.
     */
    fun isEmail(text: String?): Boolean = text != null && EMAIL.matches(text)

    fun isPhoneNumber(text: String?): Boolean = text != null && PHONE.matches(text)

    fun getEquipmentModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * Gives an empty string when the system returns no ANDROID_ID value.
     */
    @SuppressLint("HardwareIds")
    fun getUniqueID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun isVpnActive(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // getActiveNetwork exists only from API 23 (M), so older devices report no VPN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /** Whether url answers an HTTP HEAD within 5 s (a diagnostic line in the uploaded log). */
    fun checkHttpOk(url: String): Boolean = try {
        val conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        conn.requestMethod = "HEAD"
        // Any 2xx or 3xx code counts as reachable, so 204 or 302 gives true, while 404, a timeout
        // or a bad URL gives false.
        conn.responseCode in 200..399
    } catch (e: Exception) {
        false
    }
}
