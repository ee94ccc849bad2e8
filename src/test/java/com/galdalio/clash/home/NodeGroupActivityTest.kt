/*
 * Tests the node picker opened from Home's node row. It lists the first group and marks the stored
 * node, passes a picked node back to Home, fetches again on pull-to-refresh, and switches to the
 * next router host when the current one never answers. openHome waits for the subscription URL and
 * the first node-list broadcast, so the app's own start fetch has finished before a test changes
 * the server profile or the host list. The picker is built by hand from the intent Home started
 * for a result, and its result is handed back to MainActivity through receiveResult.
 */
package com.galdalio.clash.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cncat.vpn.common.constants.Intents
import com.cncat.vpn.core.Clash
import com.galdalio.clash.R
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.NodeGroupActivity
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.fragment.home.HomeFragment
import com.tencent.mmkv.MMKV
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class NodeGroupActivityTest {
    private lateinit var rig: CoreRig
    private lateinit var main: MainActivity
    private lateinit var home: HomeFragment

    @Before
    fun setUp() {
        rig = CoreRig()
        rig.giveTime(3_600_000)
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun tearDown() = rig.close()

    private fun openHome() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rig.waitFor("Home tab") { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        rig.waitFor("subscription URL") { MainActivity.subUrl != null }
        // the start's own fetch ends before a test changes what the server or the hosts give
        rig.waitFor("first fetch") { nodeListsSent() > 0 }
    }

    /**
     * Counts the node-list broadcasts sent so far; a rise in the count is taken to mean another
     * fetch has finished.
     */
    private fun nodeListsSent() = shadowOf(rig.app).broadcastIntents.count { it.action == Intents.ACTION_NODE_LIST }

    /** Home's node row opens the picker; the system starts it. */
    private fun openPicker(): Pair<Intent, NodeGroupActivity> {
        home.requireView().findViewById<View>(R.id.clNode).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        return request to Robolectric.buildActivity(NodeGroupActivity::class.java, request).setup().get()
    }

    private fun names(picker: NodeGroupActivity): List<String> {
        val list = picker.findViewById<RecyclerView>(R.id.rv_node_list)
        // The list is measured and laid out by hand in a 1000×3000 box so the RecyclerView creates
        // its rows; childCount covers only laid-out rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvNodeName).text.toString() }
    }

    /**
     * No layout is done here; this relies on an earlier names() call having laid out the rows.
     */
    private fun checked(picker: NodeGroupActivity): List<String> {
        val list = picker.findViewById<RecyclerView>(R.id.rv_node_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.ivNodeCheck).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.tvNodeName).text.toString() }
    }

    @Test
    fun pickANodeFromTheSubscription() {
        MMKV.defaultMMKV().encode(BZYConstants.NODE_SELECTED_NAME_KEY, "日本 01")
        openHome()
        val (request, picker) = openPicker()
        rig.waitFor("nodes listed") { names(picker).isNotEmpty() }
        // the first of the two groups; the stored choice is marked
        assertEquals(listOf("香港 01", "日本 01", "美国 01"), names(picker))
        assertEquals(listOf("日本 01"), checked(picker))

        val list = picker.findViewById<RecyclerView>(R.id.rv_node_list)
        // Index 2 is 美国 01; tapping it stores the name and finishes the picker.
        list.getChildAt(2).performClick()
        assertTrue(picker.isFinishing)
        assertEquals("美国 01", MMKV.defaultMMKV().decodeString(BZYConstants.NODE_SELECTED_NAME_KEY))
        // The picker's result code and intent are passed back to MainActivity, as the system would
        // when the picker closes.
        shadowOf(main).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        rig.waitFor("node shown") { home.requireView().findViewById<TextView>(R.id.tvNodeName).text.toString() == "美国 01" }
        // setUp set a null prepare result, so the start needs no consent and runTunnel can take
        // the start request straight away.
        rig.runTunnel()
        assertTrue(HomeFragment.clashRunning)
        assertTrue(Clash.running)
    }

    @Test
    fun pullToRefreshFetchesAgain() {
        openHome()
        val (_, picker) = openPicker()
        // More than one broadcast is needed, because the first came from the start fetch in
        // openHome; the picker's own fetch makes the second.
        rig.waitFor("picker's fetch") { nodeListsSent() > 1 && names(picker).size == 3 }
        // The profile gains a fourth node, both in the group's proxy list and as an entry in the
        // proxies section, so the refetch should list four.
        rig.server.home.profile = rig.server.home.profile.replace("proxies: [香港 01, 日本 01, 美国 01]", "proxies: [香港 01, 日本 01, 美国 01, 德国 01]")
            .replace("proxies:\n", "proxies:\n  - {name: 德国 01, type: ss, server: 127.0.0.1, port: 8391, cipher: aes-128-gcm, password: none}\n")
        val swipe = picker.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        // The listener field is read by reflection and onRefresh is called directly, the same call
        // a pull gesture makes.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        rig.waitFor("refetched list") { names(picker).size == 4 }
        assertEquals("德国 01", names(picker)[3])
    }

    @Test
    fun silentHostTimesOutAfter15sAndSwitchesToTheNextRouterHost() {
        openHome()
        // the start fetches the server's host list; this test then stores its own
        rig.waitFor("host list at start") { MMKV.defaultMMKV().decodeStringSet(BZYConstants.MMKV_KEY_ROUTER_HOST, null) != null }
        // ServerSocket(0) binds a free port, and connections queue in its backlog without being
        // read, so requests to it hang until the client gives up; use closes it when the block
        // ends.
        ServerSocket(0).use { silent ->
            // a host that takes the connection and never answers
            // hosts end in "/", as the server's host list gives them
            val dead = "http://127.0.0.1:${silent.localPort}/"
            val live = rig.server.url()
            val kv = MMKV.defaultMMKV()
            kv.encode(BZYConstants.MMKV_KEY_ROUTER_HOST, setOf(dead, live))
            kv.encode(BZYConstants.MMKV_KEY_CURRENT_HOST, dead)
            // subUrl is pointed at the silent host as well, so the picker's fetch goes there
            // first.
            MainActivity.subUrl = MainActivity.subUrl!!.replace(live, dead)
            val (_, picker) = openPicker()
            // The pause lets the fetch start connecting before looper time is advanced.
            Thread.sleep(500)
            // These checks fall on either side of the 15 s mark: at 14 s there are still no nodes,
            // and 2 s later the switch toast has appeared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
            assertTrue(names(picker).isEmpty())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals("获取节点失败...正在切换其他地址", ShadowToast.getTextOfLatestToast())
            // The current host is now the other stored host, and subUrl has been rewritten to
            // start with it.
            assertEquals(live, kv.decodeString(BZYConstants.MMKV_KEY_CURRENT_HOST))
            assertTrue(MainActivity.subUrl!!.startsWith(live))
            // staying on the screen fetches again, from the new host
            val restart = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            rig.waitFor("nodes from the next host") { names(picker).size == 3 }
        }
    }
}
