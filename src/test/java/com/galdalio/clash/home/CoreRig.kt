package com.galdalio.clash.home

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.cncat.vpn.core.Clash
import com.cncat.vpn.service.RemoteService
import com.cncat.vpn.service.TunService
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.fragment.home.HomeFragment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import server.AppServer

/** What the jobs of the Home tab stand on: the server stand-in, a signed-in account, the bound core. */
class CoreRig {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val server: AppServer = AppServer.start()
    val account: AppServer.Account = server.addAccount("tester01", "secret01")
    var tunnel: ServiceController<TunService>? = null

    init {
        // the process outlives a test: the core and the app's shared flags start over
        Clash.stop()
        Clash.setLogObserver(null)
        HomeFragment.clashRunning = false
        HomeFragment.isGlo = false
        MainActivity.subUrl = null
        // signed in, as a login stores it
        account.token = "token-" + account.id
        val kv = MMKV.defaultMMKV()
        kv.encode(BZYConstants.MMKV_KEY_TOKEN, account.token)
        kv.encode(BZYConstants.MMKV_KEY_REMEMBER_USERNAME, account.username)
        // the system binds the core's service
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RemoteService::class.java), remote.onBind(Intent()))
    }

    /** Time on the account, given by the test's own code, as a login would then store it. */
    fun giveTime(ms: Long) {
        account.validUntil = System.currentTimeMillis() + ms
        MMKV.defaultMMKV().encode(BZYConstants.MMKV_KEY_VPN_VALID_PERIOD, account.validUntil)
    }

    /** Runs the main looper until cond holds; background work goes on meanwhile. */
    fun waitFor(what: String, timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(30)
        }
    }

    private var tunnelStarts = 0

    fun startsOf(cls: Class<*>) = shadowOf(app).allStartedServices.filter { it.component?.className == cls.name }

    /** The system runs the tunnel service the app asked for (each request once). */
    fun runTunnel() {
        waitFor("tunnel start request") { startsOf(TunService::class.java).size > tunnelStarts }
        val intent = startsOf(TunService::class.java)[tunnelStarts++]
        tunnel = Robolectric.buildService(TunService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The tunnel service stopped itself: the system destroys it. */
    fun endTunnel() {
        assertTrue("tunnel service stopped itself", shadowOf(tunnel!!.get()).isStoppedBySelf)
        tunnel!!.destroy()
        tunnel = null
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun close() {
        tunnel?.destroy()
        server.stop()
    }
}
