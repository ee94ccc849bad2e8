/*
 * Checks the share screen against the server's answer for /api/app/share. For an account the
 * server holds, the Settings tab's share card opens ShareActivity, which fills shareUrl. Tapping
 * the share area then starts a chooser wrapping a text/plain intent whose text ends with the
 * server URL, "s/" and the account id. For a signed-in username the server lacks, the refusal
 * appears as a toast and shareUrl stays empty.
 */
package com.galdalio.clash

import android.content.Intent
import android.view.View
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.ShareActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AppServer

/** The share screen shares the server's link; a refusal shows the server's message. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val server = AppServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun sharesTheServersLinkAsText() {
        val account = server.addAccount("13800138000", "secret1")
        Screens.signedIn(username = "13800138000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_tab_setting).performClick()
        main.findViewById<View>(R.id.shareCard).performClick()
        // startHolding holds the server's answer until the activity is set up, so the answer can't
        // arrive between onCreate and onStart.
        val share = Screens.startHolding(server, "/api/app/share") { Screens.opened(main, ShareActivity::class.java) }
        Screens.idleUntil("the link") { share.shareUrl != "" }

        share.findViewById<View>(R.id.clShare).performClick()
        // The chooser wraps the real share intent, which is read back from EXTRA_INTENT.
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", sent.type)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(server.url() + "s/" + account.id))
    }

    @Test
    fun serverRefusalShowsItsMessage() {
        // No account is added, so the server doesn't know the stored username and refuses.
        Screens.signedIn(username = "13800138000")
        val share = Screens.startHolding(server, "/api/app/share") {
            Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        }
        Screens.idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("获取分享信息失败：用户不存在", ShadowToast.getTextOfLatestToast())
        // After a refusal, shareUrl keeps its initial value.
        assertEquals("", share.shareUrl)
    }
}
