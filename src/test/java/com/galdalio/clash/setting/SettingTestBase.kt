package com.galdalio.clash.setting

import android.os.Looper
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AppServer

/** The server stand-in and a signed-in account, as Login leaves them. */
abstract class SettingTestBase {
    lateinit var server: AppServer
    lateinit var account: AppServer.Account

    @Before
    fun startServer() {
        server = AppServer.start()
        signIn("13800138000")
    }

    @After
    fun stopServer() {
        server.stop()
        HomeFragment.clashRunning = false
        MainActivity.subUrl = null
    }

    /** An account with this name signed in on the app; validity is given by the tests alone. */
    fun signIn(username: String, validUntil: Long = 0L) {
        account = server.addAccount(username, "pass1234")
        account.token = "token-$username"
        account.validUntil = validUntil
        val kv = MMKV.defaultMMKV()
        kv.encode(BZYConstants.MMKV_KEY_TOKEN, account.token)
        kv.encode(BZYConstants.MMKV_KEY_REMEMBER_USERNAME, username)
        kv.encode(BZYConstants.MMKV_KEY_VPN_VALID_PERIOD, validUntil)
    }

    /** Runs the main looper until the condition holds (server answers arrive from other threads). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }
}
