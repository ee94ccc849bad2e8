package com.galdalio.clash

import android.view.View
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A1: the launcher opens Login without a stored token, the two tabs with one. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun noTokenOpensLoginAndATokenOpensTheTabs() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(first.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)

        Screens.signedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.findViewById<View>(R.id.tv_tab_home)
        val setting = main.findViewById<View>(R.id.tv_tab_setting)
        assertTrue(!main.isFinishing && home.isSelected && !setting.isSelected)
        setting.performClick()
        assertTrue(setting.isSelected && !home.isSelected)
    }
}
