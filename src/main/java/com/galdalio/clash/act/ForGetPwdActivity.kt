/*
 * Resets a password with a verification code. The send-code button asks RegisterAtyVM for a code
 * for the trimmed account. The confirm button passes the account, code and new password to
 * MainAtyVM.forgetPassword. Both view models feed the same httpSuccess and httpFailure through
 * BaseActivity.observe, so results are told apart by request type.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppVersionCheckRsp
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.vm.MainAtyVM

/** Sets a new password for a phone or email account with the code sent to it. */
class ForGetPwdActivity : BaseActivity() {
    private lateinit var mainAtyVM: MainAtyVM
    private lateinit var registerAtyVM: RegisterAtyVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        mainAtyVM = ViewModelProvider(this)[MainAtyVM::class.java]
        registerAtyVM = ViewModelProvider(this)[RegisterAtyVM::class.java]
        observe(this, mainAtyVM)
        // Both must be observed: the code request runs on registerAtyVM and the reset on
        // mainAtyVM, and each has its own status stream.
        observe(this, registerAtyVM)
        val accountView = findViewById<EditText>(R.id.etForgetAccount)
        val codeView = findViewById<EditText>(R.id.etForgetCode)
        val pwdView = findViewById<EditText>(R.id.etForgetPwd)
        findViewById<View>(R.id.aivForgetBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvForgetSendCode).setOnClickListener {
            registerAtyVM.getSMSCode(accountView.text.toString().trim())
        }
        findViewById<View>(R.id.tvForgetSure).setOnClickListener {
            mainAtyVM.forgetPassword(accountView.text.toString().trim(), codeView.text.toString().trim(), pwdView.text.toString().trim())
        }
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.GETSMSCODE -> {
                val rsp = httpStatus.rsp as GetSMSCodeRsp
                // Code 1000 means the code was sent and shows the local text; any other code shows
                // the server's own message, as info rather than error.
                RxToast.info(if (rsp.code == 1000) getString(R.string.VerificationCodeSent) else "${rsp.message}")
            }
            HttpReqType.FORGET_PASSWORD -> {
                val rsp = httpStatus.rsp as AppVersionCheckRsp
                // The reset treats 200 as success: the server's message is shown as success and
                // the screen closes, while any other code leaves it open with the message as an
                // error.
                if (rsp.code == 200) {
                    RxToast.success("${rsp.message}")
                    finish()
                } else {
                    RxToast.error("${rsp.message}")
                }
            }
            else -> {}
        }
    }

    /**
     * Failures of the code request and of the reset share this one toast.
     */
    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        RxToast.error("${httpStatus.msg}")
    }
}
