/*
 * Builds the account page. It inflates a layout into the base container, shows the stored username
 * and VIP expiry, and offers ten actions in a grid that are dispatched by their numeric type.
 * Requests go through MainAtyVM, and their replies return through httpSuccess and httpFailure,
 * keyed by HttpReqType. A log upload takes two calls: getUploadParameters first, then uploadToOss
 * with the returned temporary credentials. One loading dialog is shared with the helper classes
 * through showLoading and hideLoading. Background work runs on an IO scope that onDestroy cancels.
 */
package com.galdalio.clash.fragment.setting

import android.annotation.SuppressLint
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cncat.vpn.common.log.Log
import com.cncat.vpn.common.util.intent
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.act.ActivityActivity
import com.galdalio.clash.act.AgreementAndPrivacyActivity
import com.galdalio.clash.act.BandPhoneActivity
import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.act.SettingActivity
import com.galdalio.clash.act.ShareActivity
import com.galdalio.clash.act.SplashHelper
import com.galdalio.clash.entity.SettingPageBean
import com.galdalio.clash.fragment.BaseFragment
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.levellog.AppLog
import com.galdalio.clash.levellog.LogcatService
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.ParamData
import com.galdalio.clash.net.http.entity.SubscriptionRsp
import com.galdalio.clash.net.http.entity.UploadParamData
import com.galdalio.clash.net.http.entity.VipSignRsp
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.DataUtils
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogBandChoose
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.galdalio.clash.view.dialog.NoticeViewDialog
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.galdalio.clash.vm.MainAtyVM
import com.galdalio.clash.webview.CustomerServiceWebView
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class SettingFragment : BaseFragment(), CoroutineScope {
    /**
     * Backs coroutineContext, so a plain launch in this class runs on the IO dispatcher.
     * Cancelling it in onDestroy stops a repair or a diagnostic check that is still running.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private lateinit var clVipCard: ConstraintLayout
    private lateinit var shareCard: ConstraintLayout
    private lateinit var tvEndTimes: TextView
    private lateinit var tvUserTimeEnd: TextView
    private lateinit var goGetVip: TextView
    private lateinit var tvVipGet: TextView
    private lateinit var goSee: TextView
    private lateinit var tvVersion: TextView
    private lateinit var tvUserName: TextView
    /**
     * bindUserInfo appends ten entries without clearing the list, so each extra call adds ten more
     * tiles.
     */
    private val settingItems: MutableList<SettingPageBean> = ArrayList()
    private lateinit var rvSettingTab: RecyclerView
    var dialogDoMainChoose: DialogDoMainChoose? = null
    /**
     * Assigned in onActivityCreated. Grid clicks that call the view model need that step to have
     * run first, or reading the property throws.
     */
    lateinit var mainAtyVM: MainAtyVM
    /**
     * The single dialog behind showLoading and hideLoading. It is created on first use and reused
     * after that.
     */
    private var loadingDialog: RxDialogShapeLoading? = null
    /**
     * Used only by showLoad; hideLoading never closes this dialog.
     */
    private var loadingDialogPlain: RxDialogShapeLoading? = null


    /**
     * Requires API 28 because the upload path calls Application.getProcessName. Views are looked
     * up before bindUserInfo fills them, since every view field is lateinit.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    override fun init(
        titleBarRl: RelativeLayout,
        backIv: ImageView,
        moreIv: TextView,
        titleTv: TextView,
        container: FrameLayout
    ) {
        titleBarRl.visibility = View.GONE
        titleTv.visibility = View.GONE
        backIv.visibility = View.GONE
        val rootView: View = View.inflate(
            CommonUtils.getApp(),
            R.layout.setting_fragment_layout, null
        )
        bindViews(rootView)
        bindUserInfo()
        container.addView(rootView)
    }

    private fun onVipCardClick(view: View) {
        openRechargePage()
    }

    private fun onShareCardClick(view: View) {
        startActivity(Intent(requireContext(), ShareActivity::class.java))
    }

    /**
     * The host must be MainActivity or the cast throws. When the fragment is detached, activity is
     * null and nothing happens.
     */
    private fun openRechargePage() {
        val activity = activity
        if (activity != null) {
            (activity as MainActivity).goBackupRechargeWeb()
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Must run before any method that reads these view fields. It also wires each clickable view
     * to its handler.
     */
    fun bindViews(rootView: View) {
        tvUserName = rootView.findViewById(R.id.tvUserName)
        tvUserTimeEnd = rootView.findViewById(R.id.tvUserTimeEnd)
        tvVipGet = rootView.findViewById(R.id.tvVipGet)
        tvEndTimes = rootView.findViewById(R.id.tvEndTimes)
        goGetVip = rootView.findViewById(R.id.goGetVip)
        goSee = rootView.findViewById(R.id.goSee)
        clVipCard = rootView.findViewById(R.id.clVipCard)
        shareCard = rootView.findViewById(R.id.shareCard)
        tvVersion = rootView.findViewById(R.id.tvVersion)
        rvSettingTab = rootView.findViewById(R.id.rvSettingTab)
        clVipCard.setOnClickListener(this::onVipCardClick)
        shareCard.setOnClickListener(this::onShareCardClick)
        goSee.setOnClickListener(this::onGoSeeClick)
        goGetVip.setOnClickListener(this::onGoGetVipClick)
        tvVipGet.setOnClickListener(this::onTvVipGetClick)
        tvUserName.setOnClickListener(this::onUserNameClick)
        tvUserTimeEnd.setOnClickListener(this::onUserTimeEndClick)
    }

    private fun onGoSeeClick(view: View) {
        startActivity(Intent(requireContext(), ShareActivity::class.java))
    }

    private fun onGoGetVipClick(view: View) {
        openRechargePage()
    }

    private fun onTvVipGetClick(view: View) {
        showBandChooser()
    }


    /**
     * Copies the stored username as plain text; if the key is absent, the clip holds null text.
     */
    private fun onUserNameClick(view: View) {
        val rememberUsername = MMKV.defaultMMKV().decodeString("remember_username")
        val cmb =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("text", rememberUsername)
        cmb.setPrimaryClip(mClipData)
        RxToast.info(resources.getString(R.string.CopyToClipboard))
    }

    private fun onUserTimeEndClick(view: View) {
        openLoginCheck()
    }

    /**
     * The choice made in the dialog reaches BandPhoneActivity as the boolean extra isPhone.
     */
    private fun showBandChooser() {
        val bandChoose = DialogBandChoose(requireActivity())
        bandChoose.setOnBandClickListener(object : DialogBandChoose.OnBandClickListener {
            override fun onBandClick(isPhone: Boolean) {
                val intent = Intent(CommonUtils.getApp(), BandPhoneActivity::class.java)
                intent.putExtra("isPhone", isPhone)
                startActivity(intent)
            }
        })
        bandChoose.show()
    }



    /**
     * Only writes diagnostics: whether a VPN is active and whether two external HTTPS pages
     * respond. It runs on IO because the reachability checks do network work. requireActivity
     * throws if the fragment has been detached by the time the coroutine starts.
     */
    fun checkVPN(){
        launch(Dispatchers.IO) {
            val vpnActive = requireActivity().let { Utils.isVpnActive(it) }
            AppLog.i("NewMainActivity","VPN是否打开::::$vpnActive")
            AppLog.i("NewMainActivity","校验访问https://www.youtube.com::${Utils.checkHttpOk("https://www.youtube.com")}")
            AppLog.i("NewMainActivity","校验访问https://www.google.com::${Utils.checkHttpOk("https://www.google.com")}")
        }
    }

    /**
     * tvVipGet, the entry to the binding dialog, is hidden once the username already looks like an
     * email address or phone number. The ten tiles sit in a four-column grid, giving rows of 4, 4
     * and 2.
     */
    private fun bindUserInfo() {
        val rememberUsername = MMKV.defaultMMKV().decodeString("remember_username")
        tvUserName.text = rememberUsername
        if (Utils.isEmail(rememberUsername) || Utils.isPhoneNumber(rememberUsername)) {
            tvVipGet.visibility = View.GONE
        } else {
            tvVipGet.visibility = View.VISIBLE
        }
        setExpireDate()
        tvVersion.text = "${requireActivity().resources.getString(R.string.currentVersionNumber)}1.0.5.4.release.7788"
        val settingPageBean1 = SettingPageBean(1, resources.getString(R.string.setting), R.drawable.home_setting_cion)
        val settingPageBean2 = SettingPageBean(2, resources.getString(R.string.notice), R.drawable.ic_s_notice)
        val settingPageBean3 = SettingPageBean(3, resources.getString(R.string.activity), R.drawable.activity_item_tag)
        val settingPageBean4 = SettingPageBean(4, resources.getString(R.string.SignIn), R.drawable.user_sing_icon)
        val settingPageBean5 = SettingPageBean(5, resources.getString(R.string.ServiceTerms), R.drawable.user_agreement_icon)
        val settingPageBean6 = SettingPageBean(6, resources.getString(R.string.source_switch), R.drawable.switching_item_tag)
        val settingPageBean7 = SettingPageBean(7, "上传日志", R.drawable.user_uplog_icon)
        val settingPageBean8 = SettingPageBean(8, resources.getString(R.string.PrivacyPolicy), R.drawable.user_privacypolicy_icon)
        val settingPageBean9 = SettingPageBean(9, resources.getString(R.string.InitializationRepair), R.drawable.user_init_icon)
        val settingPageBean10 = SettingPageBean(10, resources.getString(R.string.OnlineCustomerService), R.drawable.onlinecustomerservice_icon)
        settingItems.add(settingPageBean1)
        settingItems.add(settingPageBean2)
        settingItems.add(settingPageBean3)
        settingItems.add(settingPageBean4)
        settingItems.add(settingPageBean5)
        settingItems.add(settingPageBean6)
        settingItems.add(settingPageBean7)
        settingItems.add(settingPageBean8)
        settingItems.add(settingPageBean9)
        settingItems.add(settingPageBean10)
        val settingPageAdapter = SettingPageAdapter()
        settingPageAdapter.setTagList(settingItems, requireContext())
        rvSettingTab.layoutManager =
            GridLayoutManager(CommonUtils.getApp(), 4, GridLayoutManager.VERTICAL, false)
        rvSettingTab.adapter = settingPageAdapter
        settingPageAdapter.setListener(object : SettingPageAdapter.SettingPageAdapterItemClick {
            override fun onItemClick(itemData: SettingPageBean?) {
                itemData?.let {
                    // Types 1 to 10 match the tiles built above. Any other value is ignored.
                    when (it.type) {
                        1 -> {
                            AppLog.i("SettingFragment","SettingFragment:点击设置")
                            startActivity(Intent(requireContext(), SettingActivity::class.java))
                        }
                        2 -> {

                            // When have_read is absent, the default text comes back, so the !!
                            // holds. The first branch runs only when an empty string was stored.
                            // Confirming the dialog writes the shown text back under have_read.
                            val notice = MMKV.defaultMMKV().decodeString("have_read", "暂无新通知")!!
                            val username = MMKV.defaultMMKV().decodeString("remember_username")
                            android.util.Log.i("data::::","notice::$notice")
                                if (notice.length == 0){
                                    val dialog = NoticeViewDialog(requireActivity(), "暂无新通知",username)
                                    dialog.show()


                                    dialog.setOnDialogClickListener {
                                        MMKV.defaultMMKV().encode("have_read", notice)
                                        dialog.dismiss()
                                    }
                                }else{
                                    val dialog = NoticeViewDialog(requireActivity(),
                                        notice, username)
                                    dialog.show()
                                    dialog.setOnDialogClickListener {
                                        MMKV.defaultMMKV().encode("have_read", notice)
                                        dialog.dismiss()
                                    }
                                }


                        }
                        3 -> {
                            startActivity(Intent(requireContext(), ActivityActivity::class.java))
                        }
                        // The reply arrives in httpSuccess or httpFailure under VIPSIGN.
                        4 -> {
                            mainAtyVM.vipSign()
                        }
                        5 -> {
                            val intent = Intent(requireContext(), AgreementAndPrivacyActivity::class.java)
                            intent.putExtra("agreement", "user_agreement")
                            startActivity(intent)
                        }
                        6 -> {
                            // Switching sources is refused while the proxy reports running.
                            // Otherwise the domain list is fetched and shown.
                            if (HomeFragment.clashRunning){
                                RxToast.info(getString(R.string.SwitchingSource))
                            }else{

                                RxToast.info(getString(R.string.Switching))
                                showDomainList()
                            }
                        }
                        7 -> {
                            val globalModel =
                                MMKV.defaultMMKV().decodeBool("global_model", false)
                            // The upload is blocked only when the proxy is running in global mode.
                            // In other modes a running proxy first triggers checkVPN.
                            if (HomeFragment.clashRunning && globalModel) {
                                RxToast.info("全局模式暂不支持上传日志,请切换到智能模式或关闭加速!")
                            } else {
                                if (HomeFragment.clashRunning) {
                                    checkVPN()
                                }
                                // The file is filesDir/applogs/<process name>.log, the same path
                                // the UploadParameters branch of httpSuccess rebuilds before
                                // uploading.
                                val logDir = File(requireActivity().filesDir, "applogs")
                                val processName = Application.getProcessName()
                                val logFile = File(logDir, "${processName}.log")
                                if (logFile.exists()) {
                                    showLoading(resources.getString(R.string.UploadingInProgress), requireActivity())
                                    mainAtyVM.getUploadParameters()
                                    // LogcatService is stopped right after the parameter request
                                    // is sent, and the rest of the upload continues in
                                    // httpSuccess.
                                    requireActivity().stopService(LogcatService::class.intent)
                                } else {
                                    RxToast.info("暂时未采集到相关日志数据")
                                }
                            }
                        }
                        8 -> {
                            val intent = Intent(requireContext(), AgreementAndPrivacyActivity::class.java)
                            intent.putExtra("agreement", "privacy_agreement")
                            startActivity(intent)
                        }
                        9 -> {
                            initializationRepair()
                        }
                        10 -> {
                            startActivity(Intent(requireContext(), CustomerServiceWebView::class.java))
                        }
                        else -> {}
                    }
                }
            }
        })
    }

    /**
     * The checks run in order and stop early: an expired account, then a running proxy. The node
     * cache is cleared before the subscription URL check, so a missing URL still loses the cache.
     * Inside the coroutine, every stored profile is deleted before the re-import. A timeout or
     * missing URL therefore leaves no profiles, and it ends in FixTimeoutTask, while a completed
     * import ends in RepairDoneTask.
     */
    fun initializationRepair() {
        if (isAccountExpired()) {
            val expired = resources.getString(R.string.AccountExpired)
            RxToast.info(expired)
            return
        }

        if (HomeFragment.clashRunning) {
            RxToast.info("请关闭加速后在进行初始化操作")
            return
        }
        clearNodeCache()
        if (TextUtils.isEmpty(MainActivity.subUrl)) {
            RxToast.success(resources.getString(R.string.tooFast))
            return
        }

        showLoading(resources.getString(R.string.UnderRepair), requireActivity())
        // The dialog and toast helpers touch views, so each result switches to Dispatchers.Main
        // before calling them.
        launch(Dispatchers.IO) {
            // Without the profile binder nothing is deleted or re-imported, and the repair fails.
            val binder = MainActivity.profileBinder
                ?: return@launch withContext(Dispatchers.Main) { FixTimeoutTask(this@SettingFragment).execute() }
            val all = binder.queryAll()
            for (profile in all) {
                Log.d("setting profile delete ==>${profile.name}")
                binder.delete(profile.uuid)
            }
            // withTimeoutOrNull gives null after 8 seconds and also when SubUrlTimeoutTask itself
            // returns null for a missing URL, so both cases take the first branch below.
            val resultData: Unit? = withTimeoutOrNull(8.seconds) {
                SubUrlTimeoutTask.execute()
            }
            when (resultData) {
                null -> {
                    android.util.Log.d("resultData", "resultData:$resultData")
                    withContext(Dispatchers.Main) {
                       FixTimeoutTask(this@SettingFragment).execute()
                    }
                }

                else -> {
                    android.util.Log.d("resultData", "resultData:$resultData")
                    withContext(Dispatchers.Main) {
                       RepairDoneTask(this@SettingFragment).execute()
                    }
                }
            }
        }
    }

    /**
     * Drops the selected node name, the cached node list and the stored subscription URL.
     */
    fun clearNodeCache() {
        MMKV.defaultMMKV().removeValueForKey("node_select_name_key")
        MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
        MMKV.defaultMMKV().removeValueForKey("PROFILE_SUB_URL")
    }

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.O)
    fun setExpireDate() {
        val accountExpired = isAccountExpired()

        val df: String? = if (accountExpired) {
            if (isAdded) {
                tvEndTimes.text = resources.getString(R.string.AccountExpired)
                resources.getString(R.string.AccountExpired)
            } else {
                "--"
            }
        } else {
            val validPeriod =
                MMKV.defaultMMKV().decodeLong("vpn_valid_period")




            //计算相差几天
            val ddd = getDaysDifferenceCalendar(validPeriod)
            if (ddd > 0) {
                val vipTimeStrEd =
                    resources.getString(R.string.vipTimeStrEd)
                val replace = vipTimeStrEd.replace("$", ddd.toString())
                tvEndTimes.text = replace
            }
            val languageInfo = MMKV.defaultMMKV().decodeString("languageInfo", "")
            val vpnValidPeriod = if (!languageInfo.isNullOrEmpty()) {
                if (languageInfo == "English") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", java.util.Locale.ENGLISH).format(
                            validPeriod
                        )
                    } else {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", java.util.Locale.ENGLISH).format(
                            validPeriod
                        )
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(validPeriod)
                    } else {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(validPeriod)
                    }
                }
            } else {
                if (resources.configuration.locale.language == "en") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", java.util.Locale.ENGLISH).format(
                            validPeriod
                        )
                    } else {
                        SimpleDateFormat("MM/dd/yyyy HH:mm", java.util.Locale.ENGLISH).format(
                            validPeriod
                        )
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(validPeriod)
                    } else {
                        SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(validPeriod)
                    }
                }
            }
            vpnValidPeriod
        }
        tvUserTimeEnd.text = "${resources.getString(R.string.expire_date)}${df}"
    }

    /**
     * Returns true unless the stored period is positive and not before now. For example, 0 means
     * expired, and now plus 1000 ms means not expired.
     */
    private fun isAccountExpired(): Boolean {
        val validPeriod =
            MMKV.defaultMMKV().decodeLong("vpn_valid_period")


        var start = true
        if (validPeriod > 0) {
            //判断时间是否有效
            val nowTime = System.currentTimeMillis()
            Log.d("validPeriod==>${validPeriod}, nowTime==>$nowTime")
            if (validPeriod >= nowTime) {
                start = false
            }
        }
        return start
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, not to the host activity.
     * observe then routes its request states to the http handlers below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.d("onActivityCreated")
        mainAtyVM = ViewModelProvider(this).get(MainAtyVM::class.java)
        observe(this, mainAtyVM)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * The try block catches only exceptions thrown while starting the lookup, not ones raised
     * later in the callback. The callback moves to the main thread through a new MainScope before
     * showing the result.
     */
    fun showDomainList() {
        try {
            SplashHelper(mainAtyVM).getHostWithFallback { isDefault ->
                MainScope().launch {
                    showDomainListResult(isDefault,this@SettingFragment)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Credentials come from the temporary token in data; if credentials is null, null strings are
     * passed to the provider. The endpoint can be overridden through the oss_endpoint key. dirStr
     * is the object key, and filePath is the local file to send.
     */
    fun uploadToOss(data: ParamData, filePath: String, dirStr: String) {
        val accessKeyId = data.credentials?.accessKeyId
        val accessKeySecret = data.credentials?.accessKeySecret
        val securityToken = data.credentials?.securityToken
        val stsTokenCredentialProvider = OSSStsTokenCredentialProvider(
            accessKeyId,
            accessKeySecret,
            securityToken
        )
        val endpoint = MMKV.defaultMMKV().decodeString("oss_endpoint", "oss-cn-hongkong.aliyuncs.com")
        val clientOSS = OSSClient(requireActivity(), endpoint, stsTokenCredentialProvider)
        android.util.Log.i("uploadForAliOss", "filePath::::$filePath dirStr:::$dirStr ")
        val putObjectRequest = PutObjectRequest("galdalio", dirStr, filePath)
        putObjectRequest.progressCallback =
            OSSProgressCallback { request, currentSize, totalSize ->
                logUploadProgress(request, currentSize, totalSize)
            }
        // Completion callbacks arrive on an SDK worker thread, so dialog and toast work goes
        // through runOnUiThread; a page left meanwhile has no activity, and nothing is shown.
        clientOSS.asyncPutObject(
            putObjectRequest,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult
                ) {
                    Log.i("PutObjectRequest result.statusCode: ${result.statusCode}")
                    // On status 200, the local log is deleted and a success toast is shown. Any
                    // other status only closes the dialog.
                    if (result.statusCode == 200) {
                        activity?.runOnUiThread {
                            hideLoading()
                            val deleteFile = DataUtils.deleteFile(filePath)
                            Log.i("PutObjectRequest deleteFile $deleteFile")

                            RxToast.info(resources.getString(R.string.BehaviorLogSuccessfully))
                        }
                    } else {
                        hideLoading()
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    activity?.runOnUiThread {
                        hideLoading()
                        RxToast.error(resources.getString(R.string.BehaviorLogError))
                    }
                    clientExcepion?.printStackTrace()
                    android.util.Log.e("ErrorCode", "${serviceException?.errorCode}")
                    android.util.Log.e("RequestId", "${serviceException?.requestId}")
                    android.util.Log.e("HostId", "${serviceException?.hostId}")
                    android.util.Log.e("RawMessage", "${serviceException?.rawMessage}")
                }
            })
    }
    /**
     * Whole days from timestamp to now, truncated: positive for a past time, negative for a future
     * one.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun getDaysDifference(timestamp: Long): Long {
        // 将毫秒时间戳转换为 Instant
        val pastTime = Instant.ofEpochMilli(timestamp)
        val now = Instant.now()

        // 计算时间差
        return ChronoUnit.DAYS.between(pastTime, now)
    }
    /**
     * The absolute difference makes past and future times count the same. For example, 1.9 days
     * either way gives 1.
     */
    fun getDaysDifferenceCalendar(timestamp: Long): Long {
        val now = System.currentTimeMillis()

        val differenceInMillis = abs(now - timestamp)


        return java.util.concurrent.TimeUnit.MILLISECONDS.toDays(differenceInMillis)
    }
    private fun logUploadProgress(
        request: PutObjectRequest?,
        currentSize: Long,
        totalSize: Long
    ) {
        Log.i("progressCallback==>  currentSize: $currentSize totalSize: $totalSize")
    }

    override fun httpLoading(httpStatus: HttpStatus.Loading) {
        super.httpLoading(httpStatus)
    }

    /**
     * The VIPSIGN and UploadParameters branches compare code with 1000, as a String and as an Int
     * respectively.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.VIPSIGN -> {
                val rsp = httpStatus.rsp as VipSignRsp
                if (rsp.code == "1000") {
                    // If the server gives no gift minutes, 30 is shown in place of "%d". The login
                    // check that follows refreshes the account data.
                    val toInt = rsp.data?.signGiftmins?.toInt() ?: 30
                    val singInIsLedSuccess = resources.getString(R.string.SingInGive)
                    RxToast.success(singInIsLedSuccess.replace("%d", toInt.toString()))
                    openLoginCheck()
                } else {
                    RxToast.error(resources.getString(R.string.CheckFailed) + rsp.message)
                }
            }
            HttpReqType.GET_AIRNODES -> {
                val rsp = httpStatus.rsp as SubscriptionRsp
                // A non-1000 code shows an error but does not stop the URL handling below.
                if (rsp.code != "1000") {
                    RxToast.error(resources.getString(R.string.NodeAcquisitionFailed) + rsp.msg)
                }
                val airPortUrl = rsp.data

                android.util.Log.e("getAirPort", "AirPortURL：=${airPortUrl}")
                if (airPortUrl.isNotEmpty()) {
                    val subUrlInMMKV =
                        MMKV.defaultMMKV().decodeString("PROFILE_SUB_URL", "")
                    // A non-empty stored PROFILE_SUB_URL wins over the server's URL. For example,
                    // stored A and server B gives A; an empty stored value gives B.
                    val subUrl =
                        if (!TextUtils.isEmpty(subUrlInMMKV) && subUrlInMMKV != airPortUrl) subUrlInMMKV else airPortUrl
                    MainActivity.subUrl = subUrl
                    lifecycleScope.launch(Dispatchers.IO) {
                        SubUrlSyncTask.execute()
                    }
                }
            }

            HttpReqType.UploadParameters -> {
                val res = httpStatus.rsp as UploadParamData
                if (res.code == 1000) {
                    val logDir = File(requireActivity().filesDir, "applogs")
                    val processName = Application.getProcessName()
                    val logFile = File(logDir, "${processName}.log")
                    // The object key uses the username and a timestamp. The pattern kk counts
                    // hours 1 to 24, so half past midnight is written with hour 24. res.data must
                    // be non-null whenever the code is 1000.
                    val rememberUsername = MMKV.defaultMMKV().decodeString("remember_username","")!!
                    val nowDate = SimpleDateFormat("yyyyMMddkkmmss", Locale.getDefault()).format(Date())
                    if (logFile.exists()) {
                        uploadToOss(res.data!!, logFile.path, "app/errlog/com.norrozo.wufu/$rememberUsername/${rememberUsername}_${nowDate}.txt")
                    } else {
                        hideLoading()
                    }
                } else {
                    hideLoading()
                }
            }
            else -> {}
        }
    }

    /**
     * Only the UploadParameters failure closes the loading dialog; the other handled types just
     * show a toast.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.VIPSIGN -> {
                RxToast.error(resources.getString(R.string.CheckFailed) + httpStatus.msg)
            }
            HttpReqType.UploadParameters->{
                hideLoading()
            }
            HttpReqType.CHECK_LOGIN->{
                RxToast.error(resources.getString(R.string.QueryFailed))
            }
            else -> {}
        }
    }

    /**
     * The host must be MainActivity for the cast to succeed; a detached fragment skips the call.
     */
    fun openLoginCheck() {
        activity?.let { (it as MainActivity).goCheckLogin() }

    }

    /**
     * An empty msg falls back to a default text. The dialog keeps the context passed on its first
     * creation, and later context arguments are ignored.
     */
    fun showLoading(msg: String, context: Context) {
        val mMsg = if (TextUtils.isEmpty(msg)) {
            "进行中..."
        } else {
            msg
        }

        if (loadingDialog == null) {
            loadingDialog = RxDialogShapeLoading(context)
        }
        loadingDialog?.setMessage(mMsg)
        loadingDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden. It can therefore safely
     * be called on every exit path.
     */
    fun hideLoading() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.cancel()
            }
        }
    }

    /**
     * Works like showLoading but uses its own dialog, so showLoad and showLoading can be visible
     * at once.
     */
    fun showLoad(msg: String, context: Context) {
        val mMsg = if (TextUtils.isEmpty(msg)) {
            "进行中..."
        } else {
            msg
        }

        if (loadingDialogPlain == null) {
            loadingDialogPlain = RxDialogShapeLoading(context)
        }
        loadingDialogPlain?.setMessage(mMsg)
        loadingDialogPlain?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

}
