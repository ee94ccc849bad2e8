/*
 * Serves as the gate to the main screen: without a stored token it hands over to LoginActivity.
 * Otherwise it shows two lazily created tab fragments, asks MainAtyVM for the notice, refreshes
 * the host list and binds the core's RemoteService. Once the service is bound, the companion holds
 * the profile and clash managers, and the activity fetches the account's subscription URL, which
 * setSub2 imports as the app's single profile. Companion fields are process-wide and outlive this
 * activity. A CHECK_LOGIN answer refreshes the stored validity period and both tabs.
 */
package com.galdalio.clash.act

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.fragment.home.HomeFragment
import androidx.lifecycle.ViewModelProvider
import com.galdalio.clash.fragment.setting.SettingFragment
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.LoginRsp
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.vm.MainAtyVM
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.util.CommonUtils
import com.cncat.vpn.common.util.intent
import com.cncat.vpn.service.RemoteService
import com.cncat.vpn.service.remote.IClashManager
import com.cncat.vpn.service.remote.IProfileManager
import com.cncat.vpn.service.remote.IRemoteService
import com.cncat.vpn.service.remote.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The launcher: Login when no token is stored, otherwise the Home and Settings tabs. */
class MainActivity : BaseActivity() {

    companion object {
        /** The subscription URL in use; the node picker and the settings tab replace it. */
        var subUrl: String? = null
        /** uuid of the profile imported for subUrl. */
        var newUuid: String? = null
        var subbed = false
        /** Whether global mode was chosen, as Home last showed it. */
        var newMainActGlo = false
        /** The core's profile store and manager, while its service is bound. */
        var profileBinder: IProfileManager? = null
        /**
         * Set and cleared together with profileBinder by coreConnection.
         */
        var clashBinder: IClashManager? = null

        /**
         * Imports url as the app's profile (made on first use, its source replaced after) and fetches
         * it; the core then publishes the proxy groups with ACTION_NODE_LIST.
         */
        suspend fun setSub2(url: String) {
            // With no bound core nothing is imported; the call just returns.
            val manager = profileBinder ?: return
            val name = Conf.getClashConfName(CommonUtils.getApp())
            // The lookup is by name, so repeated calls reuse one profile instead of creating
            // another each time.
            val profile = manager.queryAll().find { it.name == name }
            val uuid = profile?.uuid ?: manager.create(name, url)
            // The source is patched only when it differs; the last argument is 30 × 60 × 1000 =
            // 1,800,000 ms, or 30 minutes.
            if (profile != null && profile.source != url) manager.patch(uuid, name, url, 30 * 60 * 1000L)
            // commit runs for new and reused profiles alike, even when the source was unchanged.
            manager.commit(uuid)
        }
    }

    private var coreBound = false

    private val coreConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A null binder leaves the managers unset and skips the subscription load.
            val remote = service?.unwrap(IRemoteService::class) ?: return
            profileBinder = remote.profile()
            clashBinder = remote.clash()
            // Runs on this activity's MainScope, so BaseActivity.onDestroy cancels it along with
            // the scope.
            launch { loadSubscription() }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            profileBinder = null
            clashBinder = null
        }
    }

    /** The account's subscription URL from the server, imported into the core. */
    private suspend fun loadSubscription() {
        val url = try {
            // The server sends code as a string; only "1000" with non-null data yields a URL, and
            // anything else ends the load.
            withContext(Dispatchers.IO) { HttpApi.create().getAirNodes() }.takeIf { it.code == "1000" }?.data
        } catch (e: Exception) {
            // Network and parse errors are swallowed, and the previous subUrl stays in place.
            null
        } ?: return
        subUrl = url
        // setSub2 also runs on the IO dispatcher, off the main thread.
        withContext(Dispatchers.IO) { setSub2(url) }
    }

    /**
     * Index 0 is Home and 1 is Settings; each entry stays null until that tab is first shown.
     */
    private val tabs = arrayOfNulls<Fragment>(2)
    private lateinit var tabViews: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null or empty token means there is no session: login opens instead, and onCreate stops
        // before any view is set.
        if (MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_TOKEN, "").isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        tabViews = listOf(findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_setting))
        tabViews.forEachIndexed { i, v -> v.setOnClickListener { showTab(i) } }
        showTab(0)
        mainAtyVM.getNotice()
        // The callback is empty, so the only effect is the hosts SplashHelper stores.
        SplashHelper(mainAtyVM).getHostWithFallback { }
        // The result is kept so that onDestroy unbinds only a connection that was actually bound.
        coreBound = bindService(RemoteService::class.intent, coreConnection, Context.BIND_AUTO_CREATE)
    }

    private fun createTab(index: Int): Fragment = if (index == 0) HomeFragment() else SettingFragment()

    private fun showTab(index: Int) {
        val tx = supportFragmentManager.beginTransaction()
        // Other tabs are hidden rather than removed, so each keeps its state across switches.
        tabs.forEachIndexed { i, f -> if (i != index && f != null) tx.hide(f) }
        val shown = tabs[index] ?: createTab(index).also {
            tabs[index] = it
            tx.add(R.id.fl_main, it, "tab$index")
        }
        // commitNow applies the transaction at once, so the tab exists before the selection
        // markers update.
        tx.show(shown).commitNow()
        tabViews.forEachIndexed { i, v -> v.isSelected = i == index }
    }

    override fun onDestroy() {
        if (coreBound) unbindService(coreConnection)
        super.onDestroy()
    }

    /**
     * Lazy, so the view model and its observer are first made by getNotice in onCreate; a redirect
     * to login never creates them.
     */
    private val mainAtyVM: MainAtyVM by lazy { ViewModelProvider(this)[MainAtyVM::class.java].also { observe(this, it) } }

    /** The login check; its answer refreshes the stored validity and the settings tab. */
    fun goCheckLogin() {
        mainAtyVM.checkLogin()
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        // Other request types on this stream, such as the notice's, are ignored.
        if (httpStatus.reqType != HttpReqType.CHECK_LOGIN) return
        val rsp = httpStatus.rsp as LoginRsp
        if (rsp.code == 1000) {
            // A missing validity period is stored as 0.
            MMKV.defaultMMKV().encode(BZYConstants.MMKV_KEY_VPN_VALID_PERIOD, rsp.data?.validPeriod ?: 0L)
            (tabs[1] as? SettingFragment)?.setExpireDate()
            (tabs[0] as? HomeFragment)?.setExpireDate()
        } else {
            RxToast.error("${rsp.message}")
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        // Only a failed login check shows an error; other failures stay silent.
        if (httpStatus.reqType == HttpReqType.CHECK_LOGIN) RxToast.error(getString(R.string.QueryFailed))
    }

    /** The recharge page of the app's server. */
    fun goBackupRechargeWeb() {
        startActivity(Intent(this, WebPageActivity::class.java))
    }

    fun startUploadTimer() {}

    fun stopUploadTimer() {}
}
