package com.galdalio.clash.setting

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.galdalio.clash.R
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.conf.BZYConstants
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A7: account settings and A9: binding, each from its screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest : SettingTestBase() {

    @Test
    fun bindingPhoneOrEmailWithItsCodeUpdatesTheAccount() {
        signIn("guest2046")
        for ((isPhone, name) in listOf(true to "13700001111", false to "me@mail.example")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), BandPhoneActivity::class.java)
                .putExtra("isPhone", isPhone)
            val bind = Robolectric.buildActivity(BandPhoneActivity::class.java, intent).setup().get()
            bind.findViewById<EditText>(R.id.etBandAccount).setText(name)
            bind.findViewById<EditText>(R.id.etBandCode).setText("000000")
            bind.findViewById<View>(R.id.tvBandSure).performClick()
            waitForToast("验证码错误")
            bind.findViewById<View>(R.id.tvBandSendCode).performClick()
            waitFor { server.smsCode(name) != null }
            bind.findViewById<EditText>(R.id.etBandCode).setText(server.smsCode(name))
            bind.findViewById<View>(R.id.tvBandSure).performClick()
            waitFor { bind.isFinishing }
            assertSame(account, server.accounts[name])
            assertEquals(name, MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_REMEMBER_USERNAME))
        }
    }
}
