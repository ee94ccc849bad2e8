package com.galdalio.clash.act

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cncat.vpn.common.constants.Intents
import com.cncat.vpn.common.log.Log
import com.cncat.vpn.core.model.FetchStatus
import com.cncat.vpn.service.model.Profile
import com.cncat.vpn.service.remote.IFetchObserver
import com.cncat.vpn.service.remote.IRemoteService
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.entity.NodeGroupItem
import com.galdalio.clash.entity.ProxyMode
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.remote.Resource
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.adapter.NodeGroupAdapter
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Screen that lists proxy nodes for the current subscription, switches between global and
 * rule-based proxy mode, and returns the chosen node to its caller with result code 2.
 */
class NodeGroupActivity : BaseActivity()  {

    /**
     * VPN running flag, read from the launching intent in onResume and handed back in every result
     * intent so the caller gets it back.
     */
    var isRunning = false
    private  var profileUuid:UUID? = null
    /**
     * Subscription URL used for fetches; its host part is rewritten by replaceSubUrl when the host
     * is switched.
     */
    var nowSubUrl = ""
    /**
     * Seconds left before a node fetch counts as failed; startTimer resets it to 15 and counts it
     * down once per second.
     */
    var getNodeTimeOutNum = 5
    val remote = Resource<IRemoteService>()
    private  var nodeGroups = mutableListOf<NodeGroupItem>()
    private var nodeListReceiver: BroadcastReceiver? = null
    /**
     * Cached node JSON read at startup from the same key that NodeListBR writes after a successful
     * fetch.
     */
    private var allNodeNames: String? = "";
    private lateinit var changeNodeVM: ChangeNodeVM;
    /**
     * Held so NodeListBR can stop the countdown once nodes arrive, and so the countdown can stop
     * itself.
     */
    private var timerJob: Job? = null // 保存当前的计时 Job
    private lateinit var  globalModeView : TextView;
    private lateinit var smartModeView : TextView;
    private lateinit var userTrafficView : TextView;
    private lateinit var  nodeListRecycler :RecyclerView;
    var  nodeListAdapter =  NodeGroupAdapter();
    private lateinit var  backButton:AppCompatImageView;
    private lateinit var  swipeRefresh:SwipeRefreshLayout;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_node)
        changeNodeVM = ViewModelProvider(this).get(ChangeNodeVM::class.java)

        this.initViews()
        // Registers the receiver first and then starts the fetch, so the node-list broadcast
        // cannot arrive before anything is listening for it.
        registerNodeListReceiver()

    }

    override fun onDestroy() {
        super.onDestroy()
        nodeListReceiver?.let { unregisterReceiver(it) }
    }
    private fun registerNodeListReceiver() {
        MainActivity.subUrl?.let { nowSubUrl = it }
        allNodeNames = MMKV.defaultMMKV().decodeString("NODE_All_ITEM_NAME_KEY", "")
        val filter = IntentFilter(Intents.ACTION_NODE_LIST)
        val receiver = NodeListBR()
        nodeListReceiver = receiver
        // From API 33 on, a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, filter)

        doProfile()

    }
    private fun initViews() {
        backButton = findViewById<AppCompatImageView>(R.id.aiBack)
        swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        nodeListRecycler = findViewById<RecyclerView>(R.id.rv_node_list)
        userTrafficView = findViewById<TextView>(R.id.node_user_traffic)

        globalModeView = findViewById(R.id.globalMOde)
        smartModeView = findViewById(R.id.smartMode)

        globalModeView.setOnClickListener {
            // Global mode can only be chosen while the proxy is running; smart mode has no such
            // check.
            if (!HomeFragment.clashRunning) {
                RxToast.info(resources.getString(R.string.OpenSwitchingSourceModel))
                return@setOnClickListener
            }
            val isGlobal = MMKV.defaultMMKV().decodeBool("global_model", false);
            Log.d("clGlobalModel ==>" + isGlobal)
            // Mode is changed only when the stored flag differs, so tapping the active mode does
            // nothing.
            if (!isGlobal) {
                setProxyMode(ProxyMode.GLOBAL);
                MMKV.defaultMMKV().encode("global_model", true)
            }
        }
        smartModeView.setOnClickListener {
            val isGlobal = MMKV.defaultMMKV().decodeBool("global_model", false);
            Log.d("clIntelligentMode ==>" + isGlobal)
            if (isGlobal) {
                setProxyMode(ProxyMode.PAC);
                MMKV.defaultMMKV().encode("global_model", false)

            }
        }

        backButton.setOnClickListener {
           onBackPressed()
        }


        val isGlobal = MMKV.defaultMMKV().decodeBool("global_model", false)
        // Applies the stored mode on every launch, which also broadcasts it through sendMode each
        // time the screen opens.
        setProxyMode(if (isGlobal) ProxyMode.GLOBAL else ProxyMode.PAC)

        swipeRefresh.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipeRefresh.setOnRefreshListener {
            swipeRefresh.isRefreshing = true
            updateProfiles(false)
            swipeRefresh.isRefreshing = false

        }

        nodeListRecycler.layoutManager = LinearLayoutManager(this)
        nodeListRecycler.adapter = nodeListAdapter

        nodeListAdapter.setListener(object : NodeGroupAdapter.ItemClickListener {
            override fun onItemClick(nodeStr: String, position: Int) {
                // Stores the picked node name so applyNodeGroups can highlight it next time, then
                // returns it with result code 2.
                MMKV.defaultMMKV().encode("node_select_name_key", nodeStr)
                val intent = Intent()
                // 把返回数据存入 Intent
                intent.putExtra("select_node_name", nodeStr)
                intent.putExtra("vpn_is_runing", isRunning)
                setResult(2, intent)
                finish()
            }
        })

    }
    /**
     * Keeps three things in step: the static flag in HomeFragment, the highlighted background, and
     * the stored preference, then broadcasts the mode.
     */
    private fun setProxyMode(proxyMode : ProxyMode) {
        when (proxyMode) {
            ProxyMode.GLOBAL -> {
                HomeFragment.isGlo = true;

                // A resource id of 0 removes the background, so only one of the two views looks
                // selected.
                smartModeView.setBackgroundResource(0)
                globalModeView.setBackgroundResource(R.drawable.yil_node_proxy_choose_bg)
                MMKV.defaultMMKV().encode("global_model", true)
                this.sendMode(true);
            }
            ProxyMode.PAC -> {
                HomeFragment.isGlo = false

                smartModeView.setBackgroundResource(R.drawable.yil_node_proxy_choose_bg)
                globalModeView.setBackgroundResource(0)
                MMKV.defaultMMKV().encode("global_model", false)
                this.sendMode(false);
            }
        }
    }

    private fun showNodeGroups(nodes: List<NodeGroupItem>) {
        // NodeListBR can call this from outside the main thread, and adapter updates must run on
        // the UI thread.
        runOnUiThread() {
            applyNodeGroups(nodes, this);

        }
    }

    override fun onBackPressed() {
        // Adds the running flag to the launching intent itself and sends that back as the result.
        intent.putExtra("vpn_is_runing", isRunning)
        // 设置结果码和数据
        setResult(2, intent)
        super.onBackPressed()
    }
    private fun replaceSubUrl(originalUrl: String, newUrl: String) {
        if (originalUrl.isNotEmpty() && newUrl.isNotEmpty()) {
            nowSubUrl = originalUrl.replace(Regex("https?://[^/]+/"), "${newUrl.removeSuffix("/")}/")
            // The new URL is written to MainActivity's shared copy and to storage, so later
            // fetches use it too.
            MainActivity.subUrl = nowSubUrl
            MMKV.defaultMMKV().encode("PROFILE_SUB_URL", nowSubUrl)
        }
    }
    private fun restoreHost() {
        // Reads the host that switchHost has just stored and moves the subscription URL onto it.
        val replaceUrl = MMKV.defaultMMKV().decodeString("current_host", "")
        replaceUrl?.let { replaceSubUrl(nowSubUrl, it) }
    }
    /**
     * Chooses a fallback host that has not been tried yet and returns true if one was found. The
     * set of tried hosts is kept in storage across calls, so each host in router_host is tried at
     * most once.
     */
    private fun switchHost():Boolean {
        val mmkv = MMKV.defaultMMKV()
        var routerHost = mmkv.decodeString("current_host", "https://api.subscription.example/")
        val allRouterHost = mmkv.decodeStringSet("router_host", HashSet())

        val switchFinshSet = mmkv.decodeStringSet("MMKV_KEY_Switch_Finsh_Set", HashSet())

        if (allRouterHost != null) {
            // With no host list stored, no switch is possible.
            if (allRouterHost.isEmpty()) {
                android.util.Log.d(Conf.TAG, "routerHost isEmpty")
                return  false
            }
        } else {
            return  false
        }
        Log.d("switchFinshSet.size==>" +switchFinshSet!!.size + " , routerHost.size==>" +allRouterHost.size);
        // Once every host has been tried, it stops here.
        if (switchFinshSet.size >= allRouterHost.size) {
            return false;
        }
        var switchFlag = false;
        for (url in allRouterHost) {
            // The current host is marked as tried and skipped, so it is never picked again.
            if (url ==  routerHost) {
                switchFinshSet.add(url)
                mmkv.encode("MMKV_KEY_Switch_Finsh_Set", switchFinshSet)
                continue
            }

            if (switchFinshSet.contains(url)) {
                continue
            }
            android.util.Log.e("Retry", "切换到新url:" + url)
            routerHost = url
            switchFinshSet.add(url)
            switchFlag = true;
            mmkv.encode("MMKV_KEY_Switch_Finsh_Set", switchFinshSet)
            break
        }
        // 替换主域名
        mmkv.encode("current_host", routerHost)
        return switchFlag
    }

    private fun logNewUpdateStatus(status: FetchStatus) {
        Log.d("updateProfile new updateStatus: " + Gson().toJson(status.args) + ", pro==>" + status.progress)
    }

    private fun logUpdateStatus(status: FetchStatus) {
        Log.d("updateProfile updateStatus: " + Gson().toJson(status.args) + ", pro==>" + status.progress)
    }
    /**
     * Picks a profile and, unless isOpen is true, makes it active, points its source at nowSubUrl,
     * and starts an update. The profile work runs on the IO dispatcher.
     */
    private fun updateProfiles(isOpen: Boolean) {
        try {
            launch(Dispatchers.IO) {
                val profileManager = MainActivity.profileBinder ?: return@launch
                Log.d("queryAll().size ==>" + profileManager.queryAll().size)
                var selectedProfile:Profile? = null
                // The last profile whose name matches the clash config name wins.
                for (profile in profileManager.queryAll()) {
                    val confName =  Conf.getClashConfName(applicationContext);
                    Log.d(" it_pf.name ==>" + profile.name + ", confName==>" + confName)
                    if (confName ==   profile.name) {
                        selectedProfile = profile
                    }
                }
                // With no match, the last profile returned by queryAll is used.
                if (selectedProfile == null) {
                    for (profile in profileManager.queryAll()) {
                        selectedProfile = profile
                    }
                }

                if (selectedProfile == null) return@launch
                this@NodeGroupActivity.profileUuid = selectedProfile.uuid
                // When isOpen is true, it only records the profile UUID and clears the cached node
                // names.
                if (isOpen) {
                    MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                    return@launch
                }
                profileManager.setActive(selectedProfile)


                // The source is patched, with a 30 * 60 * 1000 ms (30-minute) interval, only when
                // it is empty or differs from nowSubUrl; the update is requested in either case.
                if (TextUtils.isEmpty(selectedProfile.source)) {
                    profileManager.patch(selectedProfile.uuid, selectedProfile.name, this@NodeGroupActivity.nowSubUrl, 30 * 60 * 1000L)
                    profileManager.commit(selectedProfile.uuid, IFetchObserver { logNewUpdateStatus(it) })
                } else if (selectedProfile.source != this@NodeGroupActivity.nowSubUrl) {
                    profileManager.patch(selectedProfile.uuid, selectedProfile.name, this@NodeGroupActivity.nowSubUrl, 30 * 60 * 1000L)
                    profileManager.commit(selectedProfile.uuid, IFetchObserver { logUpdateStatus(it) })
                }
                profileManager.update(selectedProfile.uuid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun startTimer() {
        // Ten-step counter: it starts at 15, and the loop runs for i = 0..15, so on the sixteenth
        // pass, after about 15 seconds, the counter reaches 0 and the failure branch runs.
        getNodeTimeOutNum = 15

        timerJob = launch {
            for (i in 0 .. 15) {
                Log.d("GetNodeTimeOutNum==>" + getNodeTimeOutNum)
                if (getNodeTimeOutNum == 0) {
                    this@NodeGroupActivity.hideLoading();
                    RxToast.error("获取节点失败...正在切换其他地址")

                    // On a timeout, it moves to an untried host, clears the cached nodes, rewrites
                    // the URL, and offers a restart. If the dialog is cancelled, the fetch starts
                    // again on the new host.
                    if (this@NodeGroupActivity.switchHost()) {
                        timerJob?.cancel()
                        MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                        this@NodeGroupActivity.restoreHost()
                        MainApplication.restartApp(this@NodeGroupActivity, object : MainApplication.OnRestartButtonListener {
                            override fun cancelButton() {
                                this@NodeGroupActivity.doProfile()

                            }
                            override fun enterButton() {
                            }
                        })
                    } else {
                        // Cancelling its own job makes the following delay throw, so the loop ends
                        // without decrementing further.
                        timerJob?.cancel()
                        RxToast.error("获取全部线路失败...请切换网络重试")
                    }
                }
                getNodeTimeOutNum --
                delay(1000)  // 延时 1 秒
            }
        }
    }
    /**
     * Starts a fetch: it shows the loading dialog, starts the timeout, and asks MainActivity to
     * load the subscription on IO. Results come back through the ACTION_NODE_LIST broadcast.
     */
    fun doProfile() {
        this.showLoading("正在获取...", this)
        this.startTimer();
        launch(Dispatchers.IO) {
            MainActivity.setSub2(nowSubUrl)
        }
    }
    inner class NodeListBR : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Ignores any intent that does not carry the node-list action.
            if (intent?.action != Intents.ACTION_NODE_LIST) {
                return;
            }
            Log.d("ACTION_NODE_LIST ACTION_NODE_LIST")
            this@NodeGroupActivity.hideLoading();

            // Stops the timeout before checking the payload, so an empty node string ends loading
            // without a host switch.
            timerJob?.cancel()
            val nodeStr = serStore.nodes;
            if (TextUtils.isEmpty(nodeStr)) return
            MMKV.defaultMMKV().encode("PROFILE_SUB_URL", nowSubUrl)
            // Stores the URL and the node JSON together, so the cache matches the URL it came
            // from.
            MMKV.defaultMMKV().encode("NODE_All_ITEM_NAME_KEY", nodeStr)
            nodeGroups.clear()
            nodeGroups = parseNodeGroups(nodeStr)
            this@NodeGroupActivity.showNodeGroups(nodeGroups);
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Expects an outer JSON array whose elements are strings, each string holding the JSON for one
     * NodeGroupItem. Input that does not match this shape throws.
     */
    private fun parseNodeGroups(json: String): MutableList<NodeGroupItem> {
        val list = mutableListOf<NodeGroupItem>()
        if (TextUtils.isEmpty(json)) return list
        val gson = Gson()
        val jsonArray = JsonParser.parseString(json).asJsonArray
        for (i in 0 until jsonArray.size()) {
            val element = jsonArray[i].asString
            val item = gson.fromJson(element, NodeGroupItem::class.java)
            list.add(item)
        }
        return list
    }
    private fun applyNodeGroups(list: List<NodeGroupItem>, activity: NodeGroupActivity) {
        // Only the proxies of the first group are shown; an empty list leaves the adapter
        // unchanged.
        if (list.isNotEmpty()) {
            var position = 0;
            nodeListAdapter.setDataMethod(list[0].proxies, activity);
            val selectedName = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
            for (node in list[0].proxies) {
                // Every matching name calls setSelectedPosition, so with duplicate names the last
                // one stays selected.
                if (node == selectedName) {
                    nodeListAdapter.setSelectedPosition(position)
                }
                position++
            }
            nodeListAdapter.notifyDataSetChanged()
        }
    }
    fun sendMode(isGlobal:Boolean) {
        val intent = Intent(Intents.ACTION_Glo_Mode)
        intent.putExtra("mode", isGlobal)
        // setPackage limits the broadcast to receivers in this app.
        sendBroadcast(intent.setPackage(packageName))
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on each resume from the launching intent. onBackPressed writes the flag into
        // that same intent.
        isRunning = intent.getBooleanExtra("vpn_is_runing", false);

    }
}
