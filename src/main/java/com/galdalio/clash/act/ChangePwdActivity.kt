/*
 * Sends the trimmed old and new passwords to MainAtyVM.changePassword when the confirm button is
 * tapped. The result comes back from the view model's status stream through BaseActivity.observe
 * into the callbacks below. Only a CHANGE_PASSWORD success is acted on: code 200 shows the local
 * confirmation and closes the screen, and any other code shows the server's message.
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
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.vm.MainAtyVM

/** Changes the signed-in account's password: the old one, then the new one. */
class ChangePwdActivity : BaseActivity() {
    private lateinit var mainAtyVM: MainAtyVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)
        mainAtyVM = ViewModelProvider(this)[MainAtyVM::class.java]
        observe(this, mainAtyVM)
        val oldView = findViewById<EditText>(R.id.etOldPwd)
        val newView = findViewById<EditText>(R.id.etNewPwd)
        findViewById<View>(R.id.aivPwdBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvPwdSure).setOnClickListener {
            mainAtyVM.changePassword(oldView.text.toString().trim(), newView.text.toString().trim())
        }
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        // Other request types arriving on the same stream are ignored here.
        if (httpStatus.reqType != HttpReqType.CHANGE_PASSWORD) return
        val rsp = httpStatus.rsp as AppVersionCheckRsp
        if (rsp.code == 200) {
            RxToast.success(getString(R.string.set_pwd_changed))
            finish()
        } else {
            RxToast.error("${rsp.message}")
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        // Every failed request shows its message, whatever its type, and the screen stays open.
        RxToast.error("${httpStatus.msg}")
    }
}
