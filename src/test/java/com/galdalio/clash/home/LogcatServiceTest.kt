/*
 * Checks that starting acceleration from Home also asks for LogcatService, and that once this
 * service runs, core log lines reach the app log file. setUp gives the account an hour and sets a
 * null prepare result, so the start needs no consent step. The log file is found under
 * filesDir/applogs, named after the process. A switch to global mode makes the core log a selector
 * line, which must appear in that file with the core message prefix.
 */
package com.galdalio.clash.home

import android.app.Application
import android.view.View
import com.galdalio.clash.R
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.levellog.LogcatService
import com.cncat.vpn.service.store.ServiceStore
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class LogcatServiceTest {
    private lateinit var rig: CoreRig

    @Before
    fun setUp() {
        rig = CoreRig()
        rig.giveTime(3_600_000)
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun tearDown() = rig.close()

    @Test
    fun coreLogLinesReachTheAppLog() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rig.waitFor("subscription fetched") { ServiceStore(rig.app).nodes.isNotEmpty() }
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        home.requireView().findViewById<View>(R.id.clLinks).performClick()
        rig.runTunnel()
        // acceleration asked for the log service too; the system runs it
        assertEquals(1, rig.startsOf(LogcatService::class.java).size)
        val logcat = Robolectric.buildService(LogcatService::class.java, rig.startsOf(LogcatService::class.java)[0]).create()
        // The app log path: filesDir/applogs/<process name>.log.
        val log = File(File(rig.app.filesDir, "applogs"), "${Application.getProcessName()}.log")
        home.requireView().findViewById<View>(R.id.tvGlobalMode).performClick()
        // No node is stored in this test, so the GLOBAL selector picks 香港 01, the first node in
        // the list; both substrings must be in the file.
        rig.waitFor("core line in the app log", 20000) {
            log.exists() && log.readText().contains("core msg===>") && log.readText().contains("selector GLOBAL -> 香港 01")
        }
        // Destroying the log service ends its work before the next test.
        logcat.destroy()
    }
}
