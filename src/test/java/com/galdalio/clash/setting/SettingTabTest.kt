package com.galdalio.clash.setting

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import com.cncat.vpn.service.RemoteService
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdalio.clash.R
import com.galdalio.clash.act.ActivityActivity
import com.galdalio.clash.act.AgreementAndPrivacyActivity
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.SettingActivity
import com.galdalio.clash.act.ShareActivity
import com.galdalio.clash.act.WebPageActivity
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.webview.CustomerServiceWebView
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Locale

/** The Settings tab of MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingTabTest : SettingTestBase() {
    private lateinit var main: MainActivity
    private lateinit var tab: SettingFragment

    private fun openTab() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_tab_setting).performClick()
        // "tab1" is the tag the settings fragment is found under once its tab button has been
        // tapped.
        tab = main.supportFragmentManager.findFragmentByTag("tab1") as SettingFragment
    }

    private fun text(id: Int) = tab.requireView().findViewById<TextView>(id).text.toString()

    /** Taps grid item type (1-10) as the user does: the laid-out item, scrolled to on the default screen. */
    private fun tapItem(type: Int) {
        // Advancing 20 ms of looper time lets layout run, so the view holders exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val rv = tab.requireView().findViewById<RecyclerView>(R.id.rvSettingTab)
        // The adapter position is type minus one, so item 1 sits at position 0; the !! fails the
        // test if that row was never bound.
        val item = rv.findViewHolderForAdapterPosition(type - 1)!!.itemView
        // Passing true asks for an immediate scroll, with no animation, so the item is in place
        // for the visibility check.
        item.requestRectangleOnScreen(Rect(0, 0, item.width, item.height), true)
        assertTrue("item $type on screen", item.getGlobalVisibleRect(Rect()))
        item.performClick()
    }

    private fun started(): String = shadowOf(main).nextStartedActivity.component!!.className

    @Test
    fun tabShowsUserAndOpensItsPages() {
        // Three days plus one hour: the extra hour keeps the remainder above three whole days
        // while the test runs, so the card shows 剩余3天.
        val validUntil = System.currentTimeMillis() + 3 * 86_400_000L + 3_600_000L
        signIn("guest2046", validUntil)
        server.settings.notice = "今晚维护"
        openTab()
        assertEquals("guest2046", text(R.id.tvUserName))
        assertEquals("剩余3天", text(R.id.tvEndTimes))
        // The expiry date uses the pattern MM/dd/yyyy HH:mm in the English locale, after the label
        // prefix.
        assertEquals("到期时间：" + SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH).format(validUntil), text(R.id.tvUserTimeEnd))
        assertTrue(text(R.id.tvVersion).startsWith(tab.getString(R.string.currentVersionNumber)))

        tab.requireView().findViewById<View>(R.id.clVipCard).performClick()
        val recharge = shadowOf(main).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, recharge.component!!.className)
        val page = Robolectric.buildActivity(WebPageActivity::class.java, recharge).setup().get()
        // The recharge page loads the server URL followed by page/recharge.
        assertEquals(server.url() + "page/recharge", shadowOf(page.webView).lastLoadedUrl)
        tab.requireView().findViewById<View>(R.id.shareCard).performClick()
        assertEquals(ShareActivity::class.java.name, started())
        tab.requireView().findViewById<View>(R.id.tvVipGet).performClick()
        // tvVipGet opens a chooser; its phone option starts BandPhoneActivity with isPhone true,
        // checked against a default of false.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvBandPhone).performClick()
        val bind = shadowOf(main).nextStartedActivity
        assertEquals(BandPhoneActivity::class.java.name, bind.component!!.className)
        assertTrue(bind.getBooleanExtra("isPhone", false))

        tapItem(1)
        assertEquals(SettingActivity::class.java.name, started())
        // The server's notice ends up stored under MMKV_KEY_NOTICE_READ; waiting for it makes sure
        // item 2 has it to show.
        waitFor { MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_NOTICE_READ) == "今晚维护" }
        tapItem(2)
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("今晚维护", notice.findViewById<TextView>(R.id.tvNoticeContent).text.toString())
        notice.findViewById<View>(R.id.tvNoticeOk).performClick()
        assertFalse(notice.isShowing)
        tapItem(3)
        assertEquals(ActivityActivity::class.java.name, started())
        tapItem(5)
        // Item 5 is recognised by its agreement extra, not by activity class.
        assertEquals("user_agreement", shadowOf(main).nextStartedActivity.getStringExtra("agreement"))
        tapItem(8)
        val privacy = shadowOf(main).nextStartedActivity
        assertEquals(AgreementAndPrivacyActivity::class.java.name, privacy.component!!.className)
        val privacyPage = Robolectric.buildActivity(AgreementAndPrivacyActivity::class.java, privacy).setup().get()
        assertEquals(server.url() + "page/privacy_agreement", shadowOf(privacyPage.webView).lastLoadedUrl)
        tapItem(10)
        // Item 10 opens the customer-service web view.
        assertEquals(CustomerServiceWebView::class.java.name, started())
    }

    @Test
    fun noticeWithNoneStoredShowsTheEmptyOne() {
        openTab()
        tapItem(2)
        // With no notice stored, the dialog shows its fixed empty-notice text.
        assertEquals("暂无新通知", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvNoticeContent).text.toString())
    }

    @Test
    fun signInAddsTheServersGiftOnceADay() {
        openTab()
        // With no time stored, the expiry line shows the label prefix followed by AccountExpired.
        assertEquals("到期时间：" + tab.getString(R.string.AccountExpired), text(R.id.tvUserTimeEnd))
        tapItem(4)
        // The server's sign-in gift is 60 minutes; the wait then checks that MMKV holds the
        // server's new validUntil.
        waitForToast("签到成功，赠送60分钟")
        waitFor { MMKV.defaultMMKV().decodeLong(BZYConstants.MMKV_KEY_VPN_VALID_PERIOD) == account.validUntil }
        // 59 minutes leaves a minute of slack for time that passes during the test.
        assertTrue(account.validUntil > System.currentTimeMillis() + 59 * 60_000L)
        assertFalse(text(R.id.tvUserTimeEnd).contains(tab.getString(R.string.AccountExpired)))
        tapItem(4)
        // A second sign-in on the same day is refused by the server.
        waitForToast("签到失败：今日已签到")
    }

    @Test
    fun sourceSwitchListsTheServersHostsAndSwitches() {
        openTab()
        // While clashRunning is true, the source switch only shows a toast.
        HomeFragment.clashRunning = true
        tapItem(6)
        assertEquals("请关闭加速后再切换线路源", ShadowToast.getTextOfLatestToast())
        HomeFragment.clashRunning = false
        tapItem(6)
        // The dialog appears only after the host list has been fetched, so its ListView is polled
        // for.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.lvDomain) != null }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvDomain)
        val localhost = server.url().replace("127.0.0.1", "localhost")
        assertEquals(listOf(server.url(), localhost), (0 until list.count).map { list.getItemAtPosition(it) })
        shadowOf(list).performItemClick(1)
        // Picking index 1 makes localhost the current host, while the stored customer-service URL
        // keeps the server.url() form.
        assertEquals(localhost, MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_CURRENT_HOST))
        assertEquals(server.url() + "page/kefu", MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_KEFU_HOST))
    }

    @Test
    fun uploadLogSendsThePresentLogToTheObjectStore() {
        openTab()
        // mkdirs so the file can be written later; delete so the first tap finds no log and shows
        // the no-log toast.
        val log = File(File(main.filesDir, "applogs").apply { mkdirs() }, "${Application.getProcessName()}.log")
        log.delete()
        tapItem(7)
        assertEquals("暂时未采集到相关日志数据", ShadowToast.getTextOfLatestToast())
        log.writeText("core log line\n")
        HomeFragment.clashRunning = true
        // Global mode while running blocks the upload with its own toast, even though a log now
        // exists.
        MMKV.defaultMMKV().encode(BZYConstants.MMKV_KEY_GLOBAL_MODEL, true)
        tapItem(7)
        assertEquals("全局模式暂不支持上传日志,请切换到智能模式或关闭加速!", ShadowToast.getTextOfLatestToast())
        HomeFragment.clashRunning = false
        tapItem(7)
        waitForToast("日志上传成功")
        // Exactly one object is uploaded; its key begins with the path and account name checked
        // below.
        val key = server.settings.objects.keys.single()
        assertTrue(key.startsWith("app/errlog/com.norrozo.wufu/13800138000/13800138000_"))
        assertTrue(String(server.settings.objects[key]!!).startsWith("core log line\n"))
        // The uploaded log file is deleted after a successful upload.
        assertFalse(log.exists())
    }

    @Test
    fun initRepairRefusesWhenExpiredOrRunningAndReimportsTheSubscription() {
        val app = RuntimeEnvironment.getApplication()
        // The core's service is bound by hand here, in the same way CoreRig does, since this class
        // has no rig.
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), remote.onBind(Intent()))
        openTab()
        // Waits until the subscription URL is known and a profile has been imported, so the repair
        // has something to replace.
        waitFor { MainActivity.subUrl != null && runBlocking { MainActivity.profileBinder!!.queryAll() }.isNotEmpty() }
        val kv = MMKV.defaultMMKV()
        // A stored node choice lets the test see whether the repair clears it.
        kv.encode(BZYConstants.NODE_SELECTED_NAME_KEY, "HK 01")
        tapItem(9)
        // With no valid period stored, the repair is refused with AccountExpired.
        assertEquals(tab.getString(R.string.AccountExpired), ShadowToast.getTextOfLatestToast())
        kv.encode(BZYConstants.MMKV_KEY_VPN_VALID_PERIOD, System.currentTimeMillis() + 3_600_000L)
        HomeFragment.clashRunning = true
        tapItem(9)
        assertEquals("请关闭加速后在进行初始化操作", ShadowToast.getTextOfLatestToast())
        // A refused repair leaves the stored node choice as it was.
        assertEquals("HK 01", kv.decodeString(BZYConstants.NODE_SELECTED_NAME_KEY))
        HomeFragment.clashRunning = false
        // There is exactly one profile before the repair; its uuid is compared with the one
        // imported after it.
        val before = runBlocking { MainActivity.profileBinder!!.queryAll() }.single().uuid
        tapItem(9)
        // The node choice is cleared as soon as the tap is handled, before the repair's toast
        // appears.
        assertNull(kv.decodeString(BZYConstants.NODE_SELECTED_NAME_KEY))
        waitForToast(tab.getString(R.string.RepairCompletedInit))
        val after = runBlocking { MainActivity.profileBinder!!.queryAll() }.single()
        // The repair replaces the profile with a newly imported one, with a new uuid and subUrl as
        // its source.
        assertTrue(after.uuid != before && after.source == MainActivity.subUrl)

        // the core's service has gone away: the repair fails and says so
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(ComponentName(app, RemoteService::class.java)) }
        tapItem(9)
        waitForToast(tab.getString(R.string.FixTimeout))
        // On failure the repair's loading dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // With no subscription URL, the repair tap shows the tooFast toast instead of repairing.
        MainActivity.subUrl = null
        tapItem(9)
        assertEquals(tab.getString(R.string.tooFast), ShadowToast.getTextOfLatestToast())
    }
}
