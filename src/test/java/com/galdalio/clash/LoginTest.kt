/*
 * Drives sign-in the way a user does. The launcher, with no token, opens Login. A wrong password
 * brings the server's refusal as a toast and starts no screen. The right password then opens Main,
 * stores the server's token under "token" in the default MMKV store, and shows the account as a
 * single "ID:" text.
 */
package com.galdalio.clash

import android.widget.EditText
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.MainActivity
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AppServer

/** Sign-in from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = AppServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun wrongPasswordShowsTheServersMessageAndTheRightOneOpensMain() {
        server.addAccount("13800138000", "secret1")
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = Screens.opened(launcher, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_account).setText("13800138000")
        val password = login.findViewById<EditText>(R.id.et_password)

        password.setText("wrong")
        login.findViewById<android.view.View>(R.id.tv_login).performClick()
        // The answer comes back on the server's threads, so the main looper is idled until a toast
        // appears.
        Screens.idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录失败：账号或密码错误", ShadowToast.getTextOfLatestToast())
        // No started activity shows that a refusal keeps Login open.
        assertNull(shadowOf(login).peekNextStartedActivity())

        password.setText("secret1")
        login.findViewById<android.view.View>(R.id.tv_login).performClick()
        Screens.idleUntil("Main") { shadowOf(login).peekNextStartedActivity() != null }
        val main = Screens.opened(login, MainActivity::class.java)
        assertEquals(server.accounts["13800138000"]!!.token, MMKV.defaultMMKV().decodeString("token"))
        // Only texts starting with "ID:" are kept, and exactly one, holding the account, is
        // expected.
        assertEquals(listOf("ID:13800138000"), Screens.texts(main.window.decorView).filter { it.startsWith("ID:") })
    }
}
