/*
 * Binds a phone number or an email to the signed-in account. The send-code button checks the
 * input's format for the current mode and asks RegisterAtyVM for a code, and the confirm button
 * hands the account and code to MainAtyVM. Both view models are observed, and the httpSuccess and
 * httpFailure overrides handle their outcomes by request type. A successful bind stores the
 * account as the remembered username and closes the screen.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppVersionCheckRsp
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.vm.MainAtyVM
import com.tencent.mmkv.MMKV

/**
 * Binds a phone number (extra isPhone true) or an email to the signed-in account with the code
 * sent to it; once bound, the account is known by that name.
 */
class BandPhoneActivity : BaseActivity() {
    private lateinit var accountView: EditText
    private lateinit var codeView: EditText
    private lateinit var mainAtyVM: MainAtyVM
    private lateinit var registerAtyVM: RegisterAtyVM
    /**
     * Reset from the intent in onCreate before the hint and the validator depend on it.
     */
    private var isPhone = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_band_phone)
        // A missing extra means phone mode.
        isPhone = intent.getBooleanExtra("isPhone", true)
        accountView = findViewById(R.id.etBandAccount)
        codeView = findViewById(R.id.etBandCode)
        accountView.setHint(if (isPhone) R.string.set_bind_phone else R.string.set_bind_email)
        mainAtyVM = ViewModelProvider(this)[MainAtyVM::class.java]
        registerAtyVM = ViewModelProvider(this)[RegisterAtyVM::class.java]
        observe(this, mainAtyVM)
        observe(this, registerAtyVM)
        findViewById<View>(R.id.aivBandBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvBandSendCode).setOnClickListener {
            val account = account()
            // The validator follows the mode, so an email typed in phone mode is rejected with the
            // same toast and no code is requested.
            if (if (isPhone) Utils.isPhoneNumber(account) else Utils.isEmail(account)) {
                registerAtyVM.getSMSCode(account)
            } else {
                RxToast.error(getString(R.string.phoneOrEmail))
            }
        }
        findViewById<View>(R.id.tvBandSure).setOnClickListener {
            // The account is read again at tap time and trimmed the same way as for the send-code
            // request.
            mainAtyVM.bindAccount(account(), codeView.text.toString().trim())
        }
    }

    private fun account() = accountView.text.toString().trim()

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.GETSMSCODE -> {
                val rsp = httpStatus.rsp as GetSMSCodeRsp
                // Success for this request is code 1000, while the bind below treats 200 as
                // success; any other code shows the server's message.
                RxToast.info(if (rsp.code == 1000) getString(R.string.VerificationCodeSent) else "${rsp.message}")
            }
            HttpReqType.BIND_ACCOUNT -> {
                val rsp = httpStatus.rsp as AppVersionCheckRsp
                if (rsp.code == 200) {
                    // Stored under the remembered-username key before the screen closes.
                    MMKV.defaultMMKV().encode(BZYConstants.MMKV_KEY_REMEMBER_USERNAME, account())
                    RxToast.success(getString(R.string.set_bind_done))
                    finish()
                } else {
                    RxToast.error("${rsp.message}")
                }
            }
            else -> {}
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        // Every failed request, whatever its type, ends in the same error toast with the failure's
        // message.
        RxToast.error("${httpStatus.msg}")
    }
}
