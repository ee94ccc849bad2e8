package com.galdalio.clash.setting

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.galdalio.clash.R
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.act.ForGetPwdActivity
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.SettingActivity
import com.galdalio.clash.conf.BZYConstants
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Account settings and binding, each from its screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest : SettingTestBase() {

    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next start.
     */
    private fun nextStarted(activity: android.app.Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun accountSettingsShowUserAndChangeOrResetPassword() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The base's signed-in account, 13800138000, is shown on the settings screen.
        assertEquals("13800138000", settings.findViewById<TextView>(R.id.tvUserName).text.toString())

        settings.findViewById<View>(R.id.clChanPsw).performClick()
        assertEquals(ChangePwdActivity::class.java.name, nextStarted(settings).component!!.className)
        val change = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        // A wrong old password is refused with a toast, and the server's password stays pass1234.
        change.findViewById<EditText>(R.id.etOldPwd).setText("wrong")
        change.findViewById<EditText>(R.id.etNewPwd).setText("newpass1")
        change.findViewById<View>(R.id.tvPwdSure).performClick()
        waitForToast("原密码错误")
        assertEquals("pass1234", account.password)
        change.findViewById<EditText>(R.id.etOldPwd).setText("pass1234")
        // A new password made of a single space is refused with a toast, and the password stays
        // unchanged.
        change.findViewById<EditText>(R.id.etNewPwd).setText(" ")
        change.findViewById<View>(R.id.tvPwdSure).performClick()
        waitForToast("新密码不能为空")
        assertEquals("pass1234", account.password)
        change.findViewById<EditText>(R.id.etNewPwd).setText("newpass1")
        change.findViewById<View>(R.id.tvPwdSure).performClick()
        // A successful change finishes the screen, and only then is the server's password the new
        // one.
        waitFor { change.isFinishing }
        assertEquals("newpass1", account.password)

        settings.findViewById<View>(R.id.clFowdPsw).performClick()
        assertEquals(ForGetPwdActivity::class.java.name, nextStarted(settings).component!!.className)
        val forget = Robolectric.buildActivity(ForGetPwdActivity::class.java).setup().get()
        forget.findViewById<EditText>(R.id.etForgetAccount).setText("13900000000")
        forget.findViewById<EditText>(R.id.etForgetCode).setText("123456")
        // The new password has spaces around it; the check after the reset shows it stored as
        // "another1", without them.
        forget.findViewById<EditText>(R.id.etForgetPwd).setText(" another1 ")
        forget.findViewById<View>(R.id.tvForgetSure).performClick()
        // An unknown account is refused before any code is sent.
        waitForToast("账号不存在")
        forget.findViewById<EditText>(R.id.etForgetAccount).setText("13800138000")
        forget.findViewById<View>(R.id.tvForgetSendCode).performClick()
        // The server keeps the code it sent, and the test reads it from there in place of a real
        // SMS.
        waitFor { server.smsCode("13800138000") != null }
        forget.findViewById<EditText>(R.id.etForgetCode).setText(server.smsCode("13800138000"))
        forget.findViewById<View>(R.id.tvForgetSure).performClick()
        waitFor { forget.isFinishing }
        assertEquals("another1", account.password)
    }

    @Test
    fun deleteAccountConfirmedSignsOutToLogin() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.clDeletePsw).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Cancel closes the dialog and leaves the account on the server.
        dialog.findViewById<View>(R.id.tvLogOutCancel).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(server.accounts.containsKey("13800138000"))

        settings.findViewById<View>(R.id.clDeletePsw).performClick()
        // Confirming deletes the account on the server, clears the stored token, finishes the
        // screen and opens login.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvLogOutSure).performClick()
        waitFor { settings.isFinishing }
        assertFalse(server.accounts.containsKey("13800138000"))
        assertEquals(LoginActivity::class.java.name, nextStarted(settings).component!!.className)
        assertNull(MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_TOKEN))
    }

    @Test
    fun signOutBoundGoesToLoginUnboundOffersBinding() {
        val bound = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // For the account with a bound name, exit goes straight to login and clears the token.
        bound.findViewById<View>(R.id.tvExit).performClick()
        assertTrue(bound.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted(bound).component!!.className)
        assertNull(MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_TOKEN))

        // The guest account has no bound phone or email, so exit offers binding instead of
        // finishing.
        signIn("guest2046")
        val unbound = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        unbound.findViewById<View>(R.id.tvExit).performClick()
        assertFalse(unbound.isFinishing)
        val exitDialog: Dialog = ShadowDialog.getLatestDialog()
        exitDialog.findViewById<View>(R.id.tvBindingBt).performClick()
        val chooser = ShadowDialog.getLatestDialog()
        // The chooser must be a new dialog, not the exit dialog still showing.
        assertTrue(chooser !== exitDialog && chooser.isShowing)
        chooser.findViewById<View>(R.id.tvBandEmail).performClick()
        assertFalse(chooser.isShowing)
        val bind = nextStarted(unbound)
        assertEquals(BandPhoneActivity::class.java.name, bind.component!!.className)
        // The default passed is true, so false here means the email choice set isPhone to false.
        assertFalse(bind.getBooleanExtra("isPhone", true))
        // The token is kept, because sign-out did not go through.
        assertEquals("token-guest2046", MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_TOKEN))
    }

    @Test
    fun bindingPhoneOrEmailWithItsCodeUpdatesTheAccount() {
        signIn("guest2046")
        // The phone pass runs first and the email pass second, both on the same signed-in account.
        for ((isPhone, name) in listOf(true to "13700001111", false to "me@mail.example")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), BandPhoneActivity::class.java)
                .putExtra("isPhone", isPhone)
            val bind = Robolectric.buildActivity(BandPhoneActivity::class.java, intent).setup().get()
            bind.findViewById<EditText>(R.id.etBandAccount).setText(name)
            // The code 000000 is entered before any code is sent, so it must be refused.
            bind.findViewById<EditText>(R.id.etBandCode).setText("000000")
            bind.findViewById<View>(R.id.tvBandSure).performClick()
            waitForToast("验证码错误")
            bind.findViewById<View>(R.id.tvBandSendCode).performClick()
            waitFor { server.smsCode(name) != null }
            bind.findViewById<EditText>(R.id.etBandCode).setText(server.smsCode(name))
            bind.findViewById<View>(R.id.tvBandSure).performClick()
            waitFor { bind.isFinishing }
            // assertSame: the server maps the newly bound name to the same account object, not a
            // copy.
            assertSame(account, server.accounts[name])
            assertEquals(name, MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_REMEMBER_USERNAME))
        }
        // Signed in again, the account is known by the name bound last.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_password).setText("pass1234")
        login.findViewById<View>(R.id.tv_login).performClick()
        waitFor { login.isFinishing }
        assertEquals("me@mail.example", MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_REMEMBER_USERNAME))
    }
}
