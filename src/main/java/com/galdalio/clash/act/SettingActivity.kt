/*
 * Settings screen for the signed-in account. It shows the remembered user name, opens the
 * change-password and forgot-password screens, and handles account deletion and sign-out. Sign-out
 * and a confirmed deletion both end in cleanUserInfo. That method wipes session keys from MMKV,
 * stops the Clash service if HomeFragment reports it running, stops the view model's heartbeat,
 * deletes the stored profiles in the background, and restarts at LoginActivity in a new task.
 * initView must run before initData, because initData writes into the user name view that initView
 * looks up.
 */
package com.galdalio.clash.act

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.cncat.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.levellog.AppLog
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppVersionCheckRsp
import com.galdalio.clash.util.stopClashService
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.dialog.DialogBandChoose
import com.galdalio.clash.view.dialog.DialogSureCancelLogOut
import com.galdalio.clash.vm.MainAtyVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity() {

    lateinit var userNameView: TextView
    lateinit var changePwdLayout: ConstraintLayout
    lateinit var forgetPwdLayout: ConstraintLayout
    lateinit var deleteAccountLayout: ConstraintLayout
    lateinit var exitView: TextView
    lateinit var backButton: AppCompatImageView
    lateinit var mainAtyVM: MainAtyVM
    /**
     * Deletes every profile that the profile binder lists, one uuid at a time. It runs on
     * GlobalScope with the IO dispatcher, so the work is not tied to this activity and can
     * continue after finish(). If MainActivity has no binder yet, it logs and deletes nothing.
     */
    private fun cleanProfiles() {
        Log.d("cleanProfile start")
        GlobalScope.launch(Dispatchers.IO) {
            val binder = MainActivity.profileBinder
            if (binder == null) {
                Log.d("profileBinder is null")
                return@launch
            }
            val list = binder.queryAll()
            for (profile in list) {
                Log.d("cleanProfile go delete name==>" + profile.name + ", uuid==>" + profile.uuid)
                binder.delete(profile.uuid)
            }
        }
    }

    private fun initData() {
        // mainAtyVM is first assigned here. The click handlers, cleanUserInfo and httpSuccess all
        // read it, and they are only reached after onCreate has finished.
        mainAtyVM = ViewModelProvider(this).get(MainAtyVM::class.java)
        observe(this, mainAtyVM)
        // decodeString may return null when no name is stored, in which case the view gets no
        // text.
        userNameView.text = MMKV.defaultMMKV().decodeString("remember_username")
    }

    private fun initView() {
        userNameView = findViewById(R.id.tvUserName)
        changePwdLayout = findViewById(R.id.clChanPsw)
        forgetPwdLayout = findViewById(R.id.clFowdPsw)
        deleteAccountLayout = findViewById(R.id.clDeletePsw)
        exitView = findViewById(R.id.tvExit)
        backButton = findViewById(R.id.aiBack)
        backButton.setOnClickListener {
            finish()
        }
        changePwdLayout.setOnClickListener {
            startActivity(Intent(this, ChangePwdActivity::class.java))
        }
        forgetPwdLayout.setOnClickListener {
            startActivity(Intent(this, ForGetPwdActivity::class.java))
        }
        deleteAccountLayout.setOnClickListener {

            val sureCancelLogOut = DialogSureCancelLogOut(this)
            sureCancelLogOut.showDialog(this)
            sureCancelLogOut.setOnDialogClickListener(object : DialogSureCancelLogOut.ActivityLinkListener {
                // Agreeing only sends the delete request. Local data is cleared later, when
                // httpSuccess receives a LogOutDel reply with code 200.
                override fun onAgreeClickListener() {
                    mainAtyVM.logoutDel()
                    sureCancelLogOut.cancel()

                }
                override fun onDisagreeClickListener() {
                    sureCancelLogOut.cancel()
                }
            })



        }
        exitView.setOnClickListener {
            // The empty default keeps the non-null assertion from failing when no name is stored.
            val userName = MMKV.defaultMMKV().decodeString("remember_username", "")!!
            // An email or phone-number user name signs out at once. Any other name first gets a
            // dialog that offers either to exit or to open the binding choice.
            if (Utils.isEmail(userName) || Utils.isPhoneNumber(userName)) {
                cleanUserInfo()
            } else {
                val materialDialog = MaterialDialog(this)
                materialDialog.cancelable(true)
                materialDialog.cornerRadius(
                    res = R.dimen.dp_10
                )
                materialDialog.customView(R.layout.user_bing_exit, noVerticalPadding = true)
                materialDialog.getCustomView().findViewById<TextView>(R.id.tvExitBt)
                    .setOnClickListener {
                        cleanUserInfo()
                        materialDialog.dismiss()
                    }
                materialDialog.getCustomView().findViewById<TextView>(R.id.tvBindingBt)
                    .setOnClickListener {
                        showBandChoose()
                        materialDialog.dismiss()
                    }
                materialDialog.show()
            }
        }
    }

    private fun showBandChoose() {
        val bandChoose = DialogBandChoose(this)
        bandChoose.setOnBandClickListener(object : DialogBandChoose.OnBandClickListener {
            // The chosen option is passed to BandPhoneActivity as the boolean extra "isPhone".
            override fun onBandClick(isPhone: Boolean) {
                val intent = Intent(CommonUtils.getApp(), BandPhoneActivity::class.java)
                intent.putExtra("isPhone", isPhone)
                startActivity(intent)
                bandChoose.dismiss()
            }
        })
        bandChoose.show()
    }

    private fun cleanUserInfo() {
        AppLog.i(
            "SettingActivity",
            "退出登录 cleanUserInfo clashRunning==>" + HomeFragment.clashRunning
        )
        // Clears both tokens, the node selection keys, the user command and the profile
        // subscription URL. "remember_username" is not removed here.
        MMKV.defaultMMKV().removeValueForKey("ph_token")
        MMKV.defaultMMKV().removeValueForKey("token")
        MMKV.defaultMMKV().removeValueForKey("current_node")
        MMKV.defaultMMKV().removeValueForKey("node_select_name_key")
        MMKV.defaultMMKV().removeValueForKey("userCommand")
        MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
        MMKV.defaultMMKV().removeValueForKey("PROFILE_SUB_URL")
        Log.d("cleanUserInfo clashRunning==>" + HomeFragment.clashRunning)
        // The service is stopped only when the flag says it is running. The flag is then set to
        // false in either case.
        if (HomeFragment.clashRunning) {
            stopClashService(this)
        }
        HomeFragment.clashRunning = false
        mainAtyVM.stopHeartBeat()
        cleanProfiles()
        val intent = Intent(CommonUtils.getApp(), LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so Back from
        // the login screen cannot return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * A failed request only hides the loading indicator and shows no message.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        hideLoading()
    }

    override fun httpLoading(httpStatus: HttpStatus.Loading) {
        super.httpLoading(httpStatus)
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.LogOutDel -> {
                // The reply to LogOutDel is read as AppVersionCheckRsp. Only code 200 signs the
                // user out; any other code leaves the screen unchanged.
                if ((httpStatus.rsp as AppVersionCheckRsp).code == 200) {

                    Log.d("back  data::" + httpStatus.rsp)
                    cleanUserInfo()
                    finish()
                }
            }
            else -> {}
        }
    }

    /**
     * Build.VERSION_CODES.R is API level 30 (Android 11).
     */
    @RequiresApi(Build.VERSION_CODES.R)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        initData()
    }

}
