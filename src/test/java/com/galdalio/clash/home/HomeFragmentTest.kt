/*
 * Drives the Home tab of MainActivity under Robolectric, using a fresh CoreRig for each test. The
 * tests cover starting and stopping acceleration, refusal when the account has no time or there is
 * no network, the account-row taps, refused VPN consent, and switching the core's mode. openHome
 * must run before any helper that reads main or home. click() idles the main looper once, so work
 * the tap posted has landed before the next assertion. Background results are awaited with
 * rig.waitFor, polling server records, MMKV values, toasts or core log lines gathered into
 * coreLog.
 */
package com.galdalio.clash.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.TunnelState
import com.cncat.vpn.service.TunService
import com.cncat.vpn.service.store.ServiceStore
import com.galdalio.clash.R
import com.galdalio.clash.Screens
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.WebPageActivity
import com.galdalio.clash.webview.CustomerServiceWebView
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.fragment.home.HomeFragment
import com.tencent.mmkv.MMKV
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var rig: CoreRig
    private lateinit var main: MainActivity
    private lateinit var home: HomeFragment
    /**
     * Copy-on-write so that waitFor's condition can read the list while the core's log observer
     * adds to it, whichever thread that observer runs on.
     */
    private val coreLog = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // A new rig for each test stops the core, resets HomeFragment's static flags and
        // MainActivity.subUrl, and stores a signed-in token, since static state survives from one
        // test to the next.
        rig = CoreRig()
    }

    @After
    fun tearDown() = rig.close()

    private fun openHome() {
        // setup() takes the activity through create, start and resume; the Home fragment can be
        // added by posted work, so its presence is polled rather than assumed.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rig.waitFor("Home tab") { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    }

    /**
     * requireView throws if the Home fragment has no view yet, so this only works after openHome.
     */
    private fun <T : View> view(id: Int): T = home.requireView().findViewById(id)

    private fun click(id: Int) {
        view<View>(id).performClick()
        // The condition is always true, so waitFor idles the main looper exactly once and returns
        // without waiting for any background work.
        rig.waitFor("click") { true }
    }

    private fun string(id: Int) = rig.app.getString(id)

    /**
     * The stored node list fills only after the subscription has been fetched; tests wait for it
     * before tapping start, so the start has nodes to select from.
     */
    private fun nodesFetched() = rig.waitFor("subscription fetched") { ServiceStore(rig.app).nodes.isNotEmpty() }

    private fun consentAsked(): Consent {
        // It peeks first so the poll does not consume the intent; nextStartedActivityForResult
        // then removes it, and a later call sees only newer requests.
        rig.waitFor("VPN consent asked") { shadowOf(main).peekNextStartedActivityForResult() != null }
        return Consent(shadowOf(main).nextStartedActivityForResult.intent)
    }

    /**
     * Holds the consent request so the test can return the user's answer to MainActivity the way
     * the system would.
     */
    private inner class Consent(val intent: Intent) {
        fun answer(code: Int) = shadowOf(main).receiveResult(intent, code, null)
    }

    /**
     * clashBinder must already be non-null here, so this is called only after openHome.
     */
    private fun watchCore() = MainActivity.clashBinder!!.setLogObserver { coreLog.add(it.message) }

    @Test
    fun startAndStopAccelerationFromHome() {
        // Gives the account one hour (3,600,000 ms); without it, the start tap takes the expired
        // path tested in expiredAccountOrNoNetworkStartNothing.
        rig.giveTime(3_600_000)
        MMKV.defaultMMKV().encode(BZYConstants.NODE_SELECTED_NAME_KEY, "日本 01")
        // A non-null prepare result means VpnService.prepare returns an intent, so the app has to
        // ask the user for consent.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        openHome()
        // the chosen node with its flag; node info from the server shows its row
        assertEquals("日本 01", view<TextView>(R.id.tvNodeName).text.toString())
        // createdFromResId shows which drawable resource the flag image was loaded from, so the
        // stored node name is mapped to its country flag.
        assertEquals(R.drawable.flag_japan, shadowOf(view<ImageView>(R.id.aivNodeImg).drawable).createdFromResId)
        rig.waitFor("node row shown") { view<View>(R.id.clNode).visibility == View.VISIBLE }
        // Advancing 20 ms of looper time lets layout run, so left and right hold laid-out
        // positions rather than zeros.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue("name beside the flag", view<View>(R.id.tvNodeName).left >= view<View>(R.id.aivNodeImg).right)
        nodesFetched()

        click(R.id.clLinks)
        val consent = consentAsked()
        // Cleared before answering, so every later prepare call, including the second start below,
        // finds consent already given.
        ShadowVpnService.setPrepareResult(null)
        consent.answer(Activity.RESULT_OK)
        // Waits for the app's request to start TunService, then creates and starts that service
        // from the same intent, as the system would.
        rig.runTunnel()
        assertTrue(HomeFragment.clashRunning)
        assertTrue(Clash.running)
        // The server keeps one connection record per start, holding the username and node name
        // that the app reported.
        rig.waitFor("startup report") { rig.server.home.connections.size == 1 }
        assertEquals("tester01", rig.server.home.connections[0].username)
        assertEquals("日本 01", rig.server.home.connections[0].nodeName)

        // stop: asks first, then the core stops and the stop is reported
        click(R.id.clLinks)
        // The stop tap only opens a confirmation dialog; the core keeps running until the user
        // confirms.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(string(R.string.StopAccelerating), dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        assertTrue(Clash.running)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // After confirmation the tunnel service calls stopSelf; endTunnel then checks this and
        // destroys the service in place of the system.
        rig.waitFor("stop requested") { shadowOf(rig.tunnel!!.get()).isStoppedBySelf }
        val disconnecting = ShadowDialog.getLatestDialog()
        assertEquals(string(R.string.Disconnecting), disconnecting.findViewById<TextView>(R.id.tv_loading_msg).text.toString())
        rig.endTunnel()
        // The disconnecting dialog closes only once the service has been destroyed; the button
        // text then goes back to LinkJS.
        assertFalse(disconnecting.isShowing)
        assertFalse(HomeFragment.clashRunning)
        assertEquals(string(R.string.LinkJS), view<TextView>(R.id.tvClick).text.toString())
        // stoppedAt stays 0 until the stop report for the first connection reaches the server.
        rig.waitFor("stop report") { rig.server.home.connections[0].stoppedAt != 0L }

        // consent is kept: the next start goes straight on
        click(R.id.clLinks)
        // No consent step this time, because the prepare result is null; runTunnel takes the
        // second start request, since its counter moved past the first.
        rig.runTunnel()
        rig.waitFor("accelerating shown") { view<TextView>(R.id.tvClick).text.toString() == string(R.string.Accelerating) }
        // A second connection record shows that each start is reported on its own.
        rig.waitFor("second report") { rig.server.home.connections.size == 2 }
    }

    @Test
    fun expiredAccountOrNoNetworkStartNothing() {
        // No giveTime here, so the account has no time; the start tap shows the payment dialog,
        // which is recognised by its tv_pay_finish view.
        openHome()
        nodesFetched()
        click(R.id.clLinks)
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.findViewById<View>(R.id.tv_pay_finish))
        assertTrue(dialog.isShowing)

        dialog.dismiss()
        rig.giveTime(3_600_000)
        val cm = rig.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With a null active network the app treats the network as down and shows this toast
        // instead of starting.
        shadowOf(cm).setActiveNetworkInfo(null)
        click(R.id.clLinks)
        assertEquals("网络不可用,请打开网络!", ShadowToast.getTextOfLatestToast())
        // The pause gives any background start a chance to happen; an empty list of start requests
        // then shows that none was made.
        Thread.sleep(300)
        assertTrue(rig.startsOf(TunService::class.java).isEmpty())
    }

    @Test
    fun idVipServiceAndExpiryTap() {
        openHome()
        // With no valid period stored, the expiry row shows AccountExpired.
        assertEquals(string(R.string.AccountExpired), view<TextView>(R.id.tvUserTimeEnd).text.toString())
        click(R.id.tvUserName)
        val clipboard = rig.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapping the user name copies the account's username to the clipboard.
        assertEquals("tester01", clipboard.primaryClip!!.getItemAt(0).text.toString())
        click(R.id.clGetVip)
        assertEquals(WebPageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(R.drawable.onlinecustomerservice_icon, shadowOf(view<ImageView>(R.id.aivCustomService).drawable).createdFromResId)
        assertTrue(Screens.texts(home.requireView()).contains("客服"))
        click(R.id.aivCustomService)
        assertEquals(CustomerServiceWebView::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // time the server holds (given here by test code) shows after the expiry tap re-checks login
        rig.account.validUntil = System.currentTimeMillis() + 3_600_000
        // Only the server's record was changed, not MMKV; the expiry tap re-checks login, which
        // stores the server's time, and the wait compares MMKV with that value.
        click(R.id.tvUserTimeEnd)
        rig.waitFor("login re-checked") {
            MMKV.defaultMMKV().decodeLong(BZYConstants.MMKV_KEY_VPN_VALID_PERIOD) == rig.account.validUntil
        }
        assertTrue(view<TextView>(R.id.tvUserTimeEnd).text.toString() != string(R.string.AccountExpired))
    }

    @Test
    fun refusedConsentStopsWithMessage() {
        rig.giveTime(3_600_000)
        ShadowVpnService.setPrepareResult(Intent("consent"))
        // another app's VPN is up: it is not this app's running state
        val cm = rig.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks the active network as carrying a VPN transport; the app must still ask for
        // consent, because another app's VPN does not count as its own running state.
        val vpn = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        openHome()
        nodesFetched()
        click(R.id.clLinks)
        // Cancelling consent must produce the vpnStartingError toast, no TunService start request,
        // and clashRunning still false.
        consentAsked().answer(Activity.RESULT_CANCELED)
        rig.waitFor("refusal shown") { ShadowToast.getTextOfLatestToast() == string(R.string.vpnStartingError) }
        assertTrue(rig.startsOf(TunService::class.java).isEmpty())
        assertFalse(HomeFragment.clashRunning)
    }

    @Test
    fun modesChangeTheCoreOnlyWhileRunning() {
        rig.giveTime(3_600_000)
        MMKV.defaultMMKV().encode(BZYConstants.NODE_SELECTED_NAME_KEY, "美国 01")
        // A null prepare result counts as consent already given, so the start runs straight
        // through without asking.
        ShadowVpnService.setPrepareResult(null)
        openHome()
        nodesFetched()
        // Switching mode before acceleration has started only shows a toast; the global-mode flag
        // in MMKV stays false.
        click(R.id.tvGlobalMode)
        assertEquals(string(R.string.OpenSwitchingSourceModel), ShadowToast.getTextOfLatestToast())
        assertFalse(MMKV.defaultMMKV().decodeBool(BZYConstants.MMKV_KEY_GLOBAL_MODEL, false))

        watchCore()
        click(R.id.clLinks)
        rig.runTunnel()
        // on start the chosen node is selected in the first group, in rule mode
        rig.waitFor("node restored") { "selector 节点选择 -> 美国 01" in coreLog }

        click(R.id.tvGlobalMode)
        // A longer timeout than the default 15 s is allowed for the mode switch to reach the core.
        rig.waitFor("global mode", 20000) { "selector GLOBAL -> 美国 01" in coreLog }
        assertEquals(TunnelState.Mode.Global, MainActivity.clashBinder!!.queryOverride(Clash.OverrideSlot.Session).mode)
        // In global mode the group names list GLOBAL first and then the first group.
        assertEquals(listOf("GLOBAL", "节点选择"), MainActivity.clashBinder!!.queryProxyGroupNames(true))
        rig.waitFor("done message") { ShadowToast.getTextOfLatestToast() == string(R.string.modelchangSuccess) }

        // Cleared so that the wait below matches only a line logged after switching back, not the
        // same line logged at start.
        coreLog.clear()
        click(R.id.tvIntelligentMode)
        rig.waitFor("smart mode", 20000) { "selector 节点选择 -> 美国 01" in coreLog }
        assertEquals(TunnelState.Mode.Rule, MainActivity.clashBinder!!.queryOverride(Clash.OverrideSlot.Session).mode)
        // The default is true, so this passes only if false was actually stored.
        assertFalse(MMKV.defaultMMKV().decodeBool(BZYConstants.MMKV_KEY_GLOBAL_MODEL, true))

        // no node chosen and an empty stored list: Global selects nothing, and nothing fails
        val failures = CopyOnWriteArrayList<Throwable>()
        // The current default handler is saved and replaced with one that collects throwables, so
        // a crash on a background thread during the Global switch shows up in failures.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures.add(e) }
        try {
            MMKV.defaultMMKV().encode(BZYConstants.NODE_SELECTED_NAME_KEY, "")
            // "[]" stores an empty node list, so together with the empty stored name the Global
            // switch has no node to select.
            ServiceStore(rig.app).nodes = "[]"
            click(R.id.tvGlobalMode)
            Thread.sleep(500)
            assertEquals(listOf<Throwable>(), failures)
        } finally {
            // Restored in finally so a failing assertion does not leave the collecting handler in
            // place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
