/*
 * Covers the Register screen reached from the launcher's Login screen. Before each test, a
 * signature is placed on the package info. The sending of the code is checked: an invalid target
 * is rejected, the send button is disabled for a countdown, and a code is stored for both a phone
 * number and an email. Registration is checked: field checks run before any request, and a valid
 * form opens Login with the username filled in. toastAfter clears earlier toasts, so each
 * assertion reads only the message its own click produced.
 */
package com.galdalio.clash

import android.content.pm.Signature
import android.view.View
import android.widget.EditText
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.RegisterActivity
import com.galdalio.clash.app.MainApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.AppServer
import java.time.Duration

/** SMS code, then register, from the launcher's Login screen. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Each test instance starts its own server, and stop() ends it after the test.
     */
    private val server = AppServer.start()

    @Before
    fun install() {
        // an installed app carries its signing certificate; the core's key values need it
        val app = RuntimeEnvironment.getApplication()
        // The deprecated signatures field is the one being set, hence the suppression.
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(byteArrayOf(1, 2, 3, 4)))
    }

    @After
    fun stop() = server.stop()

    /**
     * Goes from the launcher to Login to Register, and Screens.opened checks the class at each
     * step.
     */
    private fun openRegister(): RegisterActivity {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = Screens.opened(launcher, LoginActivity::class.java)
        login.findViewById<View>(R.id.tv_go_register).performClick()
        return Screens.opened(login, RegisterActivity::class.java)
    }

    /**
     * Sets all four fields on every call, so empty arguments clear whatever an earlier fill left.
     */
    private fun RegisterActivity.fill(username: String, code: String, password: String, check: String) {
        findViewById<EditText>(R.id.et_username).setText(username)
        findViewById<EditText>(R.id.et_sms_code).setText(code)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<EditText>(R.id.et_password_check).setText(check)
    }

    /**
     * Reset comes first so that a toast from an earlier step can't satisfy the wait. If no toast
     * appears before Screens' default timeout, an AssertionError is thrown.
     */
    private fun toastAfter(click: () -> Unit): String? {
        ShadowToast.reset()
        click()
        Screens.idleUntil("a message") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun smsCodeGoesToAPhoneOrAnEmailOnly() {
        val register = openRegister()
        // the key values taken from the signature stay out of the log
        val keys = listOf(MainApplication.KEY2, MainApplication.IV2)
        // KEY2 and IV2 must be non-empty, and no logged message may contain either of them.
        assertTrue(keys.all { it.isNotEmpty() } && ShadowLog.getLogs().none { log -> keys.any { it in log.msg } })
        val send = register.findViewById<View>(R.id.tv_sms_code)
        register.fill("someone", "", "", "")
        // "someone" is neither a phone number nor an email, so the refusal comes from the app
        // before any request.
        assertEquals("请输入正确的手机号或邮箱", toastAfter { send.performClick() })

        register.fill("someone@example.com", "", "", "")
        assertEquals("验证码已发送", toastAfter { send.performClick() })
        // The button is disabled after a send, and 61 seconds of main-looper time re-enable it, so
        // the countdown ends within that time.
        assertFalse(send.isEnabled)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)

        register.fill("13900139000", "", "", "")
        assertEquals("验证码已发送", toastAfter { send.performClick() })
        // The server holds a six-character code for each of the two targets.
        assertEquals(6, server.smsCode("13900139000")!!.length)
        assertEquals(6, server.smsCode("someone@example.com")!!.length)
    }

    @Test
    fun registerWithTheCodeOpensLoginWithTheUsername() {
        val register = openRegister()
        val send = register.findViewById<View>(R.id.tv_sms_code)
        val submit = register.findViewById<View>(R.id.tv_register)
        register.fill("13900139000", "", "", "")
        toastAfter { send.performClick() }
        // The code is read from the server, since the test has no other source for it.
        val code = server.smsCode("13900139000")!!

        register.fill("13900139000", "", "pass123", "pass123")
        // With no code entered, a toast refuses the request before anything else is checked.
        assertEquals("验证码不能为空", toastAfter { submit.performClick() })

        // a bad username and unmatched passwords stop it before any request
        for ((user, check) in listOf("ab" to "pass123", "13900139000" to "pass124")) {
            // The code and the password stay valid on each pass, so only the username ("ab") or
            // the confirmation ("pass124") is wrong at a time.
            register.fill(user, code, "pass123", check)
            submit.performClick()
            // a request would show the "registering" dialog at once
            assertNull(ShadowDialog.getLatestDialog())
        }

        register.fill("13900139000", code, "pass123", "pass123")
        // Only a fully valid form reaches the server. Success shows a toast, and then Login opens.
        assertEquals("注册成功", toastAfter { submit.performClick() })
        val login = Screens.opened(register, LoginActivity::class.java)
        assertEquals("13900139000", login.findViewById<EditText>(R.id.et_account).text.toString())
        // The server stored the password exactly as typed.
        assertEquals("pass123", server.accounts["13900139000"]!!.password)
    }
}
