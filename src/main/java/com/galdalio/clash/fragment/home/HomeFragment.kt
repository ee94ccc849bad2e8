/*
 * Drives the home screen of a proxy client. It shows the account id and expiry, the chosen node
 * with a flag, and the PAC or global mode tabs, and it has one button that starts or stops the
 * core service. Settings come from the default MMKV store and node data comes from ServiceStore.
 * The UI follows the static flags clashRunning and isGlo; in this code only the ClashBP receiver
 * sets clashRunning, and only that receiver and setProxyMode set isGlo. A connect tap shows the
 * loading dialog and calls startClash, and the core's STARTED or STOPPED broadcasts later close
 * the dialog and flip clashRunning. init must run before anything touches the lateinit views, and
 * onActivityCreated registers the receiver that onDestroy unregisters.
 */
package com.galdalio.clash.fragment.home

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.cncat.vpn.common.constants.Intents
import com.cncat.vpn.common.log.Log
import com.cncat.vpn.common.util.intent
import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.ConfigurationOverride
import com.cncat.vpn.core.model.TunnelState
import com.cncat.vpn.service.model.Profile
import com.cncat.vpn.service.store.ServiceStore
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.NodeGroupActivity
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.entity.NodeGroupItem
import com.galdalio.clash.entity.ProxyMode
import com.galdalio.clash.fragment.AccelerateViewModel
import com.galdalio.clash.fragment.BaseFragment
import com.galdalio.clash.levellog.AppLog
import com.galdalio.clash.levellog.LogcatService
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppStartupStatus
import com.galdalio.clash.net.http.entity.ExpensesRecordRsp
import com.galdalio.clash.net.http.entity.ShowNode
import com.galdalio.clash.util.ActivityResultLifecycle
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.Utils
import com.galdalio.clash.util.stopClashService
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.view.dialog.RxDialogSureCancel
import com.galdalio.clash.webview.CustomerServiceWebView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// start, stop accelerate
class HomeFragment : BaseFragment(), CoroutineScope {
    /**
     * Coroutines launched through the fragment without a dispatcher run on the IO scope below, so
     * UI work inside them must switch to Dispatchers.Main, as showNodeName does.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Static state shared by every instance and read by other classes, so the receiver handle and
     * the running and global flags outlive any single fragment.
     */
    companion object {
        /**
         * Distinct codes accepted by updateAccelerateState; it ignores any other value.
         */
        const val CLASH_STARTED = 11
        const val CLASH_STARTING = 22
        const val CLASH_STOP = 33
        /**
         * Request code used when opening NodeGroupActivity; onActivityResult reacts to this code
         * only.
         */
        const val  CHECK_NODE_REQUEST_CODE = 2

        /**
         * Unregisters the receiver last stored by registerClashReceiver. Unregistering a receiver
         * that is not registered on this context throws, so the exception is caught and only
         * printed. clashRec is not cleared, so a second call lands in the same catch.
         */
        fun cleanRec(context: Context) {
            if (clashRec!=null) {
                try {
                    context.unregisterReceiver(clashRec)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Overwritten by each registerClashReceiver call, so cleanRec can only unregister the most
         * recent receiver.
         */
        var clashRec: BroadcastReceiver? = null

        /**
         * Set true on ACTION_CLASH_STARTED and false on ACTION_CLASH_STOPPED. The connect button,
         * the mode tabs and the node picker all decide by it.
         */
        var clashRunning = false
        /**
         * True means global mode. setProxyMode and the ACTION_Glo_Mode broadcast write it, and
         * checkGlo reads it.
         */
        var isGlo = false
    }

    /**
     * Cancelled in onDestroy; after that, launches through this fragment no longer run.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Built from requireActivity on first use, so that first access must happen while the fragment
     * is attached.
     */
    val serStore: ServiceStore by lazy { ServiceStore(requireActivity()) }

    private lateinit var userNameView: TextView
    private lateinit var userTimeEndView: TextView
    private lateinit var getVipLayout: ConstraintLayout
    private lateinit var customServiceView: AppCompatImageView

    lateinit var accelerateIcon: AppCompatImageView
    lateinit var clickView: TextView

    private lateinit var proxyLayout: LinearLayout

    private lateinit var intelligentModeView: TextView
    private lateinit var globalModeView: TextView

    private lateinit var nodeLayout: ConstraintLayout
    private lateinit var nodeImageView: AppCompatImageView
    private lateinit var nodeNameView: TextView

    /**
     * Null until init runs, so before then the receiver and updateAccelerateState leave the dialog
     * alone.
     */
    private var shapeLoading: RxDialogShapeLoading? = null

    private lateinit var linksLayout: ConstraintLayout

    lateinit var accelerateViewModel: AccelerateViewModel

    /**
     * showLoading creates a new dialog here only if this is still null, and that dialog would not
     * be the one the receiver cancels.
     */
    var progressDialog: RxDialogShapeLoading? = null
    /**
     * Holds the groups last parsed by forceGlobalMode; empty until then.
     */
    var nodeGroupItems:List<NodeGroupItem> = mutableListOf()
    private var isAccelerating: Boolean = false

    /**
     * Failures of the startup and stop reports are only logged. A failed startup report leaves
     * connectId unchanged.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.AppStartupStatus -> {
                Log.d("AppStartupStatus is Failure ${httpStatus.msg}")
                AppLog.i("HomeFragment"," httpFailure AppStartupStatus===>${httpStatus.msg}")
            }

            HttpReqType.AppStopStatus -> {
                Log.d("AppStopStatus is Failure ${httpStatus.msg}")
                AppLog.i("HomeFragment"," httpFailure AppStopStatus===>${httpStatus.msg}")
            }

            else -> {}
        }
    }

    /**
     * Handles view-model responses by request type; request types not listed are ignored.
     */
    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.AppStartupStatus -> {
                Log.d("AppStartupStatus is Success ${httpStatus.rsp}")
                // The startup report returns a connection id, which is kept only when present so
                // the later stop report can refer to it.
                val rsp = httpStatus.rsp as AppStartupStatus
                val id = rsp.data?.id
                if (id!=null) {
                    connectId=id
                }
            }

            HttpReqType.AppStopStatus -> {
                Log.d("AppStopStatus is Success ${httpStatus.rsp}")
            }

            // Any code other than "1000" is shown to the user as the code followed by the message.
            HttpReqType.EXPENSES_RECORD -> {
                if (httpStatus.rsp is ExpensesRecordRsp) {
                    val rsp = httpStatus.rsp
                    if (rsp.code == "1000") {
                        rsp.data?.expensesRecords?.size
                    } else {
                        RxToast.error(rsp.code + rsp.message)
                    }
                }
            }

            // The mode row and the node row are revealed only when the reply code is 200 and
            // countryFlag is true; otherwise their visibility stays as the layout sets it.
            HttpReqType.SelectNode -> {
                val showNode: ShowNode = httpStatus.rsp as ShowNode
                if (showNode.code == 200 && showNode.data?.countryFlag == true) {
                    proxyLayout.visibility=View.VISIBLE
                    nodeLayout.visibility=View.VISIBLE
                }
            }

            else -> {}
        }
    }

    override fun httpLoading(httpStatus: HttpStatus.Loading) {
    }

    /**
     * Shows the shared title bar but hides its back, more and title views, then inflates the home
     * layout into the container.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    override fun init(
        titleBarRl: RelativeLayout,
        backIv: ImageView,
        moreIv: TextView,
        titleTv: TextView,
        container: FrameLayout
    ) {
        titleBarRl.visibility = View.VISIBLE
        backIv.visibility = View.INVISIBLE
        moreIv.visibility = View.INVISIBLE
        titleTv.visibility = View.INVISIBLE
        val rootView = View.inflate(activity, R.layout.fragment_accelerate, null)
        // One dialog serves both names: showLoading opens it, the core's broadcasts close it.
        shapeLoading = RxDialogShapeLoading(requireActivity()).also { progressDialog = it }
        // Views must be bound before fillUserInfo, which writes to them and calls setProxyMode.
        initViews(rootView)
        fillUserInfo()
        container.addView(rootView)
    }

    /**
     * Fills the header from MMKV: the user id, the expiry text, the saved mode and the saved node
     * name.
     */
    private fun fillUserInfo() {
        val userName = MMKV.defaultMMKV().decodeString(
            "remember_username",
            ""
        )
        // A missing username shows as "ID:" with nothing after it.
        userNameView.text = "ID:$userName"
        setExpireDate()

        val isGlobal =
            MMKV.defaultMMKV().decodeBool("global_model", false)
        // Copies the stored mode into MainActivity, then re-applies it, which also rebroadcasts
        // it, through setProxyMode.
        MainActivity.newMainActGlo = isGlobal
        setProxyMode(if (isGlobal) ProxyMode.GLOBAL else ProxyMode.PAC)

        //加速点显示选中节点
        val selectName = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
        // An empty or missing saved name leaves the node row at its layout defaults.
        if(!TextUtils.isEmpty(selectName)){
            selectName?.let { nodeName ->
                showNodeName(nodeName)
            }
        }

    }

    /**
     * Sets the node label and picks a flag by checking the name for country substrings in a fixed
     * order. The first match wins, so a name containing two of them gets the flag of the earlier
     * check. No match gives the generic node icon. The code runs on Main because the fragment's
     * own scope is IO.
     */
    private fun showNodeName(nodeName: String) {
        launch(Dispatchers.Main) {
            nodeNameView.text = nodeName

            if (nodeName.contains("中国", true)) {
                nodeImageView.setImageResource(R.drawable.flag_china)
            } else if (nodeName.contains("香港", true)) {
                nodeImageView.setImageResource(R.drawable.flag_china)
            } else if (nodeName.contains("日本", true)) {
                nodeImageView.setImageResource(R.drawable.flag_japan)
            } else if (nodeName.contains("韩国", true)) {
                nodeImageView.setImageResource(R.drawable.flag_korea)
            } else if (nodeName.contains("美国", true)) {
                nodeImageView.setImageResource(R.drawable.flag_usa)
            } else if (nodeName.contains("德国", true)) {
                nodeImageView.setImageResource(R.drawable.flag_germany)
            } else if (nodeName.contains("法国", true)) {
                nodeImageView.setImageResource(R.drawable.flag_france)
            } else if (nodeName.contains("俄罗斯", true)) {
                nodeImageView.setImageResource(R.drawable.flag_russia)
            } else if (nodeName.contains("新加坡", true)) {
                nodeImageView.setImageResource(R.drawable.flag_singapore)
            } else if (nodeName.contains("英国", true)) {
                nodeImageView.setImageResource(R.drawable.flag_uk)
            } else if (nodeName.contains("澳大利亚", true)) {
                nodeImageView.setImageResource(R.drawable.flag_australia)
            } else if (nodeName.contains("印度", true)) {
                nodeImageView.setImageResource(R.drawable.flag_india)
            } else if (nodeName.contains("加拿大", true)) {
                nodeImageView.setImageResource(R.drawable.flag_canada)
            } else if (nodeName.contains("以色列", true)) {
                nodeImageView.setImageResource(R.drawable.ic_s_il)
            } else if (nodeName.contains("西班牙", true)) {
                nodeImageView.setImageResource(R.drawable.ic_xibanya)
            } else if (nodeName.contains("荷兰", true)) {
                nodeImageView.setImageResource(R.drawable.ic_henan)
            } else if (nodeName.contains("意大利", true)) {
                nodeImageView.setImageResource(R.drawable.ic_yidali)
            } else if (nodeName.contains("塞尔维亚", true)) {
                nodeImageView.setImageResource(R.drawable.ic_sewy)
            } else {
                nodeImageView.setImageResource(R.drawable.yjl_node_icon)
            }
        }
    }

    /**
     * -1 means there is no connection id. A successful startup report sets it, and it is sent with
     * appStopStatus when the user disconnects.
     */
    private var connectId = -1 //连接id

    /**
     * Gives each runActivityResult call its own registry key: "0", then "1", and so on.
     */
    private val requestCounter = AtomicInteger(0)
    /**
     * Launches an activity for a result on the main thread and returns whatever
     * launchActivityResult yields. The use block closes the helper lifecycle afterwards, even if
     * the launch throws.
     */
    suspend fun runActivityResult(
        contract: ActivityResultContract<*, *>,
        input: Any?
    ): Any? = withContext(Dispatchers.Main) {
        val key = requestCounter.getAndIncrement().toString()
        ActivityResultLifecycle().use { lifecycle ->
            lifecycle.launchActivityResult(this@HomeFragment, key, contract, input)
        }
    }

    /**
     * 初始化控件
     *
     * @param rootView inflate View 根布局
     */
    private fun initViews(rootView: View) {
        userNameView = rootView.findViewById(R.id.tvUserName)
        userTimeEndView = rootView.findViewById(R.id.tvUserTimeEnd)
        getVipLayout = rootView.findViewById(R.id.clGetVip)
        customServiceView = rootView.findViewById(R.id.aivCustomService)

        accelerateIcon = rootView.findViewById(R.id.ivAccelerate)
        clickView = rootView.findViewById(R.id.tvClick)

        proxyLayout = rootView.findViewById(R.id.clProxy)
        intelligentModeView = rootView.findViewById(R.id.tvIntelligentMode)
        globalModeView = rootView.findViewById(R.id.tvGlobalMode)

        nodeLayout = rootView.findViewById(R.id.clNode)
        nodeImageView = rootView.findViewById(R.id.aivNodeImg)
        nodeNameView = rootView.findViewById(R.id.tvNodeName)

        linksLayout = rootView.findViewById(R.id.clLinks)

        // The node picker is refused while the account is expired or the core is running.
        // Otherwise it opens NodeGroupActivity for a result that onActivityResult handles.
        nodeLayout.setOnClickListener {
            AppLog.i("HomeFragment","choose node 选择节点")

            if (isAccountExpired()) {
                RxToast.info(resources.getString(R.string.AccountExpired))
            } else {
                if (clashRunning) {
                    RxToast.info(resources.getString(R.string.CloseChooseNode))
                } else if (clashRunning && MMKV.defaultMMKV()
                        .decodeBool("global_model", false)
                ) {
                    RxToast.info(resources.getString(R.string.GolbalModeNoChoose))
                } else {
                    val intent = Intent(CommonUtils.getApp(), NodeGroupActivity::class.java)
                    // The current node id and the running flag are attached only when
                    // MainActivity.newUuid is non-empty.
                    if (!TextUtils.isEmpty(MainActivity.newUuid)) {
                        intent.putExtra("current_node",
                            MainActivity.newUuid
                        )
                        intent.putExtra("vpn_is_runing", clashRunning)
                    }
                    startActivityForResult(
                        intent,
                        CHECK_NODE_REQUEST_CODE
                    )
                }
            }
        }
        // Mode tabs require a running core, and tapping the mode already active does nothing. A
        // switch shows the loading dialog, updates the highlight and broadcast, saves the new
        // mode, then syncs it through checkGlo(true).
        intelligentModeView.setOnClickListener {
            //智能模式
            if (!clashRunning) {
                RxToast.info(resources.getString(R.string.OpenSwitchingSourceModel))
            } else {
                val isGlobal = MMKV.defaultMMKV().decodeBool("global_model", false)
                Log.d("clIntelligentMode ==>$isGlobal")
                if (isGlobal) {
                    showLoading(resources.getString(R.string.modelchanging), requireActivity())
                    setProxyMode(ProxyMode.PAC)
                    MMKV.defaultMMKV().encode("global_model", false)
                    checkGlo(true)
                }
            }
        }
        // Mirrors the intelligent-mode handler, this time switching to global mode.
        globalModeView.setOnClickListener {
            //全局模式
            if (!clashRunning) {
                RxToast.info(resources.getString(R.string.OpenSwitchingSourceModel))
            } else {
                val isGlobal = MMKV.defaultMMKV().decodeBool("global_model", false)
                Log.d("clGlobalModel ==>$isGlobal")
                if (!isGlobal) {
                    showLoading(resources.getString(R.string.modelchanging), requireActivity())
                    setProxyMode(ProxyMode.GLOBAL)
                    MMKV.defaultMMKV().encode("global_model", true)
                    checkGlo(true)
                }
            }
        }
        // When running, the main button asks to confirm a disconnect. When stopped, it checks
        // expiry and then network before starting.
        linksLayout.setOnClickListener {
            //点击开启加速
            if (clashRunning) {
                //关闭加速
                val outDialog = RxDialogSureCancel(activity)
                if (isAdded) {
                    outDialog.setContent(requireActivity().resources.getString(R.string.StopAccelerating))
                }
                outDialog.setCancelListener {
                    outDialog.cancel()
                }
                // Confirming stops MainActivity's upload timer and the core service and resets the
                // button at once. clashRunning stays true until the STOPPED broadcast arrives.
                outDialog.setSureListener {
                    stopMainUploadTimer()
                    stopClash()
                    isAccelerating = false
                    clickView.text = resources.getString(R.string.LinkJS)
                    accelerateIcon.setImageResource(R.mipmap.yjl_home_clink_bg)
                    outDialog.cancel()
                    Log.d("NewAccFragment  connectId：：："+connectId)
                    // The stop report is sent only if a startup report has returned an id.
                    if (connectId!=-1) {
                        accelerateViewModel.appStopStatus(connectId)
                    }
                    // Stops the log service that behaviorLog started on connect.
                    requireActivity().stopService(LogcatService::class.intent)
                }
                outDialog.show()
            } else {
                // An expired account gets a recharge dialog instead of a start. Its pay button
                // opens the recharge page and closes the dialog, and the close icon only dismisses
                // it.
                if (isAccountExpired()) {
                    //提示过期了
                    if (isAdded) {
                        val dialog = MaterialDialog(requireContext())
                        dialog.cancelable(true)
                        dialog.cornerRadius (
                            res = R.dimen.dp_10
                        )
                        dialog.customView(R.layout.expired_recharge__layout,
                            noVerticalPadding = true,
                            scrollable = false,
                            horizontalPadding = false)
                        val contentView = dialog.getCustomView()
                        val tv_pay_finish = contentView.findViewById<TextView>(R.id.tv_pay_finish)
                        tv_pay_finish.setOnClickListener {
                            goBackupRechargeWeb()
                            dialog.dismiss()
                        }
                        val aivClose = contentView.findViewById<AppCompatImageView>(R.id.aivClose)
                        aivClose.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                } else {
                    // With a network, it shows the starting message, calls startClash(true), then
                    // starts the log service. Without one, it only shows an error toast and writes
                    // a log line.
                    val networkAvailable = Utils.isNetworkAvailable(requireActivity())
                    if (networkAvailable){
                        //开始加速
                        showLoading(resources.getString(R.string.Starting), requireContext())
                        startClash(true)
                        behaviorLog()
                    }
                    else{
                        RxToast.error("网络不可用,请打开网络!")
                        AppLog.i("NewAccFragment","networkAvailable $networkAvailable")
                    }

                }

            }
        }

        customServiceView.setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    CustomerServiceWebView::class.java
                )
            )
        }

        getVipLayout.setOnClickListener {
            //跳转获取VIP
            goBackupRechargeWeb()
        }

        // Copies the stored username to the clipboard as plain text.
        userNameView.setOnClickListener {
            val username = MMKV.defaultMMKV().decodeString("remember_username")
            val cm = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("text", username)
            cm.setPrimaryClip(mClipData)
            RxToast.info(resources.getString(R.string.CopyToClipboard))
        }

        // Tapping the expiry text hands off to MainActivity.goCheckLogin.
        userTimeEndView.setOnClickListener {
            goLogin()
        }

    }

    /**
     * Logs the subscription URL, then starts LogcatService; the disconnect path stops it again.
     */
    fun behaviorLog() {
        AppLog.i("HomeFragment","加速开启前 订阅连接地址 behaviorLog===>${MainActivity.subUrl}")
        requireContext().startService(LogcatService::class.intent)
    }

    /**
     * These helpers forward to MainActivity and do nothing when the fragment is detached. A host
     * activity of any other type would make the cast throw ClassCastException.
     */
    fun goLogin() {
        if (getActivity() != null) {
            (getActivity() as MainActivity).goCheckLogin()
        }
    }
    fun startMainUploadTimer() {
        if (getActivity() != null) {
            (getActivity() as MainActivity).startUploadTimer()
        }
    }

    fun stopMainUploadTimer() {
        if (getActivity() != null) {
            (getActivity() as MainActivity).stopUploadTimer()
        }
    }

    fun goBackupRechargeWeb() {
        if (getActivity() != null) {
            (getActivity() as MainActivity).goBackupRechargeWeb()
        }
    }

    /**
     * Receives the core's state broadcasts registered in registerClashReceiver and keeps the
     * shared flags, the dialog and the button icon in line with them.
     */
    inner class ClashBP : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("action==>${intent?.action}")
            when (intent?.action) {
                Intents.ACTION_CLASH_STARTED -> {
                    // STARTED closes the loading dialog and marks the core running. It toasts only
                    // when attached, syncs the mode via checkGlo(false) and switches the icon to
                    // its selected form.
                    shapeLoading?.cancel()
                    clashRunning = true
                    if (isAdded) {
                        RxToast.success(resources.getString(R.string.AccelerateSuccess))
                    }
                    checkGlo(false)
                    accelerateIcon.setImageResource(R.mipmap.yjl_home_clink_select_bg)
                    AppLog.i("HomeFragment","收到打开VPN广播 clashRunning==>${clashRunning}")

                }

                // STOPPED also stops MainActivity's upload timer, so the timer stops whatever
                // triggered the stop.
                Intents.ACTION_CLASH_STOPPED -> {
                    shapeLoading?.cancel()
                    clashRunning = false
                    accelerateIcon.setImageResource(R.mipmap.yjl_home_clink_bg)
                    stopMainUploadTimer()
                    AppLog.i("HomeFragment","收到关闭VPN广播 clashRunning==>${clashRunning}")

                }

                // A stop request shows the dialog with the disconnecting text only when it is not
                // already showing; the STOPPED broadcast closes it later.
                Intents.ACTION_CLASH_REQUEST_STOP -> {
                    Log.d("ACTION_CLASH_REQUEST_STOP")
                    shapeLoading?.let {
                        if (!it.isShowing) {
                            if (isAdded) {
                                it.setMessage(resources.getString(R.string.Disconnecting))
                            }
                            it.show()

                        }
                    }
                }

                // Records the broadcast mode. setProxyMode sends this same broadcast, so the
                // fragment also hears its own mode changes.
                Intents.ACTION_Glo_Mode -> {
                    val mode =
                        intent.getBooleanExtra("mode", false)
                    Log.d("ACTION_Glo_Mode mode==>${mode}")
                    isGlo = mode
                    AppLog.i("HomeFragment","收到模式切换广播 isGlo==>${isGlo}")

                }

            }
        }
    }

    /**
     * ACTION_OVERRIDE_CHANGED is in the filter, but onReceive has no branch for it, so it is
     * received and ignored. From Android 13 the receiver is registered as not exported, so
     * broadcasts from other apps do not reach it; older versions use the plain call.
     */
    private fun registerClashReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intents.ACTION_CLASH_STARTED)
        intentFilter.addAction(Intents.ACTION_CLASH_STOPPED)
        intentFilter.addAction(Intents.ACTION_CLASH_REQUEST_STOP)

        intentFilter.addAction(Intents.ACTION_Glo_Mode)
        intentFilter.addAction(Intents.ACTION_OVERRIDE_CHANGED)
        clashRec = ClashBP()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requireContext().registerReceiver(clashRec, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        else
            requireContext().registerReceiver(clashRec, intentFilter)
    }

    /**
     * The expiry is a millisecond timestamp stored in MMKV. A value of 0 or less counts as
     * expired; otherwise the account is valid while the value is at or after the current time. For
     * example, a value 1,000 ms before now is expired, and a value equal to now is not.
     */
    private fun isAccountExpired(): Boolean {
        val validPeriod =
            MMKV.defaultMMKV().decodeLong("vpn_valid_period")
        //有效期时间戳
        if (validPeriod > 0L) {
            //当前时间戳
            val nowTime = System.currentTimeMillis()

            Log.d("validPeriod==>${validPeriod}, nowTime==>${nowTime}")
            if (validPeriod >= nowTime) {
                return false
            }
        }
        return true
    }

    /**
     * Only the node picker's request code is handled. The result code is not checked, so whatever
     * data came back is passed to nodeChooseBase.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == CHECK_NODE_REQUEST_CODE) {
                    nodeChooseBase(data)
                }
    }
        /**
         * Re-applies the saved mode, then, if a node name came back, shows that name, starts the
         * core when clashRunning is false and syncs the mode via checkGlo(false).
         */
        fun nodeChooseBase(data: Intent?){
        val selectNode = data?.extras?.getString("select_node_name")
        val vpnWasRunning = data?.extras?.getBoolean("vpn_is_runing")
        val isGlobal = MMKV.defaultMMKV().decodeBool("global_model", false)
        //回显
        if (isGlobal) {
            setProxyMode(ProxyMode.GLOBAL)
        } else {
            setProxyMode(ProxyMode.PAC)
        }
        Log.d("onActivityResult ==>>>  Node:" + selectNode + " ::getIsGlo::" + isGlobal)
        // A result without a node name changes nothing but the mode highlight and broadcast.
        selectNode?.let {
            showNodeName(it)
            if (clashRunning) {
                Log.d("clashRunning " + clashRunning)
            } else {
                //启动vpn
                startClash(false)
            }
            checkGlo( false)
            if (vpnWasRunning == true) {
                //切换服务器
                if (!clashRunning) {
                    //此前没有运行启动vpn
                    startClash(false)
                }
            }


        }
    }

    /**
     * Unregisters the shared receiver and cancels the IO scope, so launched work stops with the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        cleanRec(requireContext())
        scope.cancel()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.d("onActivityCreated")
        // The view model is created and observed, and the receiver is registered, before
        // getSelectNodeInfo is requested; the receiver is the one onDestroy unregisters.
        accelerateViewModel = ViewModelProvider(this).get(AccelerateViewModel::class.java)
        observe(this, accelerateViewModel)
        registerClashReceiver()
        accelerateViewModel.getSelectNodeInfo()
        // The remaining lines only write account, device and subscription details to AppLog.
        val userName = MMKV.defaultMMKV().decodeString("remember_username", "")
        val equipmentModel = Utils.getEquipmentModel()
        val aLong = MMKV.defaultMMKV().decodeLong("vpn_valid_period")
        AppLog.i("HomeFragment","用户账号===>${userName}")
        AppLog.i("HomeFragment","版本号===>${requireActivity().resources.getString(R.string.currentVersionNumber)}1.0.5.4.release.7788")
        AppLog.i("HomeFragment","用户有效时长===>${aLong}")
        AppLog.i("HomeFragment","用户是否过期===>${isAccountExpired()}")
        AppLog.i("HomeFragment","机型数据===>${equipmentModel}")
        AppLog.i("HomeFragment","订阅连接地址===>${MainActivity.subUrl}")
        AppLog.i("HomeFragment","OAID===>${MainApplication.OAID}")
    }
    /**
     * Sets the expiry text. It shows the expired string, or "--" if the fragment is detached, and
     * otherwise the stored timestamp formatted by language.
     */
    @SuppressLint("SimpleDateFormat", "LongLogTag")
    fun setExpireDate() {
        val EndTime_format=if (isAccountExpired()) {
            if (isAdded) resources.getString(R.string.AccountExpired) else "--"
        } else {
            var format:SimpleDateFormat?=null
            val validPeriod =
                MMKV.defaultMMKV().decodeLong("vpn_valid_period")
            // languageInfo
            val language = MMKV.defaultMMKV().decodeString("languageInfo", "")
            // With no saved language, the device locale decides: language code "en" gets
            // month/day/year with 24-hour time, and any other code gets the year-first pattern. A
            // saved value selects the English pattern only when it is exactly "English".
            if (TextUtils.isEmpty(language) || language?.length == 0) {
                val locale: Locale = resources.configuration.locale // 获取设备的语言
                val country = locale.language
                if (country == "en") {
                    format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                    } else {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                    }
                } else {
                    format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                    } else {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                    }
                }
            } else {
                if (language == "English") {
                    format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                    } else {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH)
                    }
                } else {
                    format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                    } else {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                    }
                }
            }
            // SimpleDateFormat takes the Long as milliseconds since the epoch and formats it in
            // the default time zone.
            val EndTime = format?.format(validPeriod)
            EndTime
        }
        userTimeEndView.text = EndTime_format
    }

    /**
     * On return to the screen, the dialog and icon are rebuilt from clashRunning without a toast,
     * and the saved mode is re-applied and rebroadcast.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            Log.d("clashRunning==>${clashRunning}")
            if (clashRunning){
                updateAccelerateState(CLASH_STARTED,false)
            }else{
                updateAccelerateState(CLASH_STOP,false)
            }

        }
        val isGlobal = MMKV.defaultMMKV().decodeBool("global_model", false)
        MainActivity.newMainActGlo = isGlobal
        setProxyMode(if (isGlobal) ProxyMode.GLOBAL else ProxyMode.PAC)
    }
    /**
     * Applies a state code to the dialog and icon. STARTED shows the success toast only when asked
     * to and when the fragment is attached.
     */
    fun updateAccelerateState(state: Int, isShowToast: Boolean) {
        Logger.i("!!!!!!!!!!:$state")
        when (state) {
            CLASH_STARTED -> {
                shapeLoading?.cancel()
                if (isShowToast&&isAdded) {
                    RxToast.success(resources.getString(R.string.AccelerateSuccess))
                }
                accelerateIcon.setImageResource(R.mipmap.yjl_home_clink_select_bg)
            }
            // STARTING opens the dialog with the connecting text unless it is already showing, and
            // leaves the icon unchanged.
            CLASH_STARTING -> {

                shapeLoading?.let {
                    if (!it.isShowing) {
                        if(isAdded){
                            it.setMessage(resources.getString(R.string.ConnectingInProgress))
                        }

                        it.show()
                    }
                }
            }
            CLASH_STOP -> {
                shapeLoading?.cancel()
                accelerateIcon.setImageResource(R.mipmap.yjl_home_clink_bg)
            }
        }
    }
    /**
     * Empty text falls back to a default message. The dialog is reused when it exists and shown
     * only if not already showing, so repeated calls just replace its text.
     */
    fun showLoading(msg: String, context: Context) {
        var msg = msg
        if (TextUtils.isEmpty(msg)) {
            msg = "进行中..."
        }
        if (progressDialog == null) {
            progressDialog = RxDialogShapeLoading(context)
        }
        progressDialog!!.setMessage(msg)
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }
    fun hideLoading() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.cancel()
        }
    }
    /**
     * Needs cached node JSON. Without it, the user is told to fetch the nodes again, refreshNode
     * re-selects a profile and the loading dialog is closed. With it, StartClashCoroutine runs in
     * the IO scope with isStart passed through.
     */
    fun startClash(isStart: Boolean) {
        AppLog.i("NewAccFragment","onClick startClash()")

        val nodeJson: String = serStore.nodes
        Log.d("nodeJson: "+(nodeJson.isEmpty()))
        AppLog.i("NewAccFragment","subUrl:::${MainActivity.subUrl}")
        AppLog.i("NewAccFragment","nodeJson:::${nodeJson}")

        if (nodeJson.isEmpty()) {
            RxToast.info(resources.getString(R.string.GetNodesAgined))
            refreshNode()

            hideLoading()
        } else {
            launch { StartClashCoroutine(isStart, this@HomeFragment) }
        }
    }

    /**
     * Only PAC and GLOBAL are handled. Each sets isGlo, gives one tab the chosen background and
     * highlight colour, resets the other tab and broadcasts the mode. It does not save to MMKV;
     * the tab handlers do that themselves.
     */
    fun setProxyMode(mode: ProxyMode) {
        when (mode) {
            ProxyMode.PAC -> {
                isGlo = false
                intelligentModeView.setBackgroundResource(R.drawable.oc_proxy_choose_bg)
                globalModeView.setBackgroundResource(0)
                intelligentModeView.setTextColor(Color.parseColor("#FF006AFB"))
                globalModeView.setTextColor(Color.parseColor("#FF000000"))
                sendModeBroadcast(false)
            }
            ProxyMode.GLOBAL -> {
                isGlo = true
                intelligentModeView.setBackgroundResource(0)
                globalModeView.setBackgroundResource(R.drawable.oc_proxy_choose_bg)
                intelligentModeView.setTextColor(Color.parseColor("#FF000000"))
                globalModeView.setTextColor(Color.parseColor("#FF006AFB"))
                sendModeBroadcast(true)

            }
            else -> {}
        }

    }

    /**
     * setPackage limits delivery to this app's own receivers.
     */
    private fun sendModeBroadcast(isGlob: Boolean) {
        val intent = Intent(Intents.ACTION_Glo_Mode)
        intent.putExtra("mode", isGlob)
        requireContext().sendBroadcast(intent.setPackage(requireContext().packageName))
    }


    /**
     * On IO, picks the profile whose name equals Conf.getClashConfName and asks the profile
     * manager to update it; if several match, the last one wins. With no match it falls back to
     * the last profile listed, and an empty list updates nothing. Errors, including
     * requireActivity after detach, are caught and printed.
     */
    fun refreshNode() {
        launch(Dispatchers.IO) {
            try {
                val profileManager = MainActivity.profileBinder
                profileManager?.let { manager ->
                    val profiles = manager.queryAll()
                    var selectedProfile: Profile? = null
                    for (profile in profiles) {
                        val confName = Conf.getClashConfName(requireActivity())
                        Log.d("refreshNode::==>${profile.name}, confName==>$confName")
                        if (confName == profile.name)
                            selectedProfile = profile

                    }
                    if (selectedProfile == null) {
                        // no profile matches the configured name: fall back to the last one
                        for (profile in manager.queryAll()) {
                            selectedProfile = profile
                        }
                    }
                    selectedProfile?.let { manager.update(it.uuid) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing when the fragment is detached.
     */
    fun stopClash() {
        context?.let { stopClashService(it) }
    }

    /**
     * 同步全局模式
     *
     * @param isUIChange  是否为UI切换
     */
    fun checkGlo(isUIChange: Boolean) {
        // Reads isGlo rather than MMKV, so callers set the mode through setProxyMode first; the
        // work itself is done by restoreSelectedNode.
        val isGlobal = isGlo
        Log.i("checkGlo isGlobal==>$isGlobal clashRunning==>$clashRunning")
        restoreSelectedNode(isGlobal, isUIChange)
    }

    /**
     * Moves the running core to global routing. With no saved node name, it takes the first proxy
     * of the first group from the cached node JSON and hands it to forceGlobalSelector on
     * GlobalScope, so that work is not tied to the fragment's scope. With a saved name, it edits
     * the session override directly.
     */
    suspend fun forceGlobalMode(isUIChange: Boolean) {
        coroutineScope {
            val selectedName = MMKV.defaultMMKV().decodeString("node_select_name_key", "")
            Log.d("getNodes selected_name==>$selectedName")

            if (TextUtils.isEmpty(selectedName)) {
                if (MainActivity.subUrl != null) {
                    val json = serStore.nodes
                    if (json.isNotEmpty() && json.length > 0) {
                        Log.d("getNodes json==>$json")
                        nodeGroupItems = parseNodeGroups(json)
                        val currentNode = nodeGroupItems
                        // With no group, or a first group without proxies, nothing is selected.
                        val dataname = nodeGroupItems.firstOrNull()?.proxies?.firstOrNull() ?: return@coroutineScope
                        Log.d("getNodes currentNode==>$currentNode   dataname:${dataname}")
                        val data =nodeGroupItems[0].proxies[0]
                        GlobalScope.launch(Dispatchers.IO) { forceGlobalSelector(data, isUIChange) }
                    }
                }
            } else {
                // Sets the session override's mode to Global, waits 3 s, then polls for "GLOBAL"
                // as the first proxy group. The selector is patched with the saved name whether or
                // not polling saw GLOBAL, and a null binder skips all of this.
                val iClash = MainActivity.clashBinder
                if (iClash != null) {
                    var slot = Clash.OverrideSlot.Session
                    var config: ConfigurationOverride = iClash.queryOverride(slot)
                    config.mode = TunnelState.Mode.Global
                    iClash.patchOverride(slot, config)
                    delay(3000)
                    var count = 0
                    while (true) {
                        // Count runs from 0 to 3, so there are at most four queries, each failure
                        // followed by 1 s; after the fourth failure count is 4 and the loop ends,
                        // about 7 s after the override at most.
                        if (count > 3) break
                        val proxyGroupNames = iClash.queryProxyGroupNames(false)
                        if (proxyGroupNames.isNotEmpty() && proxyGroupNames[0] == "GLOBAL") {
                            Log.d("repeat end")
                            break
                        }
                        Log.d("repeat agent")
                        count++
                        delay(1000)
                    }

                    iClash.patchSelector("GLOBAL", selectedName!!)

                    // showGlobalModeDone runs on Main only for switches started from the mode
                    // tabs.
                    if (isUIChange) {
                        withContext(Dispatchers.Main) { showGlobalModeDone() }
                    }
                }
            }
        }
    }

    /**
     * The JSON is an array of strings, and each string is itself the JSON object of one
     * NodeGroupItem, so every element is parsed twice. Empty input returns an empty list. Input
     * that is not an array throws from asJsonArray, and nothing here catches it.
     */
    private fun parseNodeGroups(json: String): List<NodeGroupItem> {
        val nodeGroupItems = ArrayList<NodeGroupItem>()
        if (TextUtils.isEmpty(json)) {
            return nodeGroupItems
        }
        val gson = Gson()
        val jsonElement = JsonParser.parseString(json)
        val jsonArray = jsonElement.asJsonArray
        for (i in 0 until jsonArray.size()) {
            val itemJson = jsonArray[i].asString
            val item = gson.fromJson(itemJson, NodeGroupItem::class.java)
            nodeGroupItems.add(item)
        }
        return nodeGroupItems
    }


}
