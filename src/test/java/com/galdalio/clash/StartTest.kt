/*
 * Checks the launcher's routing by stored token. Without a token, MainActivity finishes itself and
 * starts Login. Once Screens.signedIn has written a token, a second launch stays open with the
 * Home tab selected. Tapping Settings switches the selection and the shown fragment.
 */
package com.galdalio.clash

import android.view.View
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.fragment.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher opens Login without a stored token, the two tabs with one. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun noTokenOpensLoginAndATokenOpensTheTabs() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first launch finishes itself, since the next started activity is Login.
        assertTrue(first.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)

        // The token is written after the first launch, so only the second build sees it.
        Screens.signedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.findViewById<View>(R.id.tv_tab_home)
        val setting = main.findViewById<View>(R.id.tv_tab_setting)
        val fm = main.supportFragmentManager
        // The Home fragment is registered under the tag "tab0".
        assertTrue(!main.isFinishing && home.isSelected && fm.findFragmentByTag("tab0") is HomeFragment)
        setting.performClick()
        assertTrue(setting.isSelected && !home.isSelected)
        // Switching to "tab1" hides "tab0" rather than removing it, so it can still be found by
        // its tag.
        assertTrue(fm.findFragmentByTag("tab1") is SettingFragment && fm.findFragmentByTag("tab0")!!.isHidden)
    }
}
