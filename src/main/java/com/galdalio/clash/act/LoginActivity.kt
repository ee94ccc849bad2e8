/*
 * Signs a user in. The account field is prefilled from the remembered username, and the trimmed
 * fields go to LoginAtyVM.login. A successful answer stores the session in the default MMKV and
 * then opens MainActivity. Loading, success and failure arrive through BaseActivity.observe, and
 * the dialog shown on Loading is hidden on either outcome. The register link replaces this screen
 * rather than stacking on top of it.
 */
package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.LoginRsp
import com.galdalio.clash.view.PasswordTransformationMethodBigDot
import com.galdalio.clash.view.RxToast

class LoginActivity : BaseActivity() {

    private lateinit var accountEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var loginAtyVM: LoginAtyVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        accountEt = findViewById(R.id.et_account)
        passwordEt = findViewById(R.id.et_password)
        passwordEt.transformationMethod = PasswordTransformationMethodBigDot()
        // A freshly registered or previously signed-in name is filled in.
        accountEt.setText(MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_REMEMBER_USERNAME, ""))
        findViewById<TextView>(R.id.tv_login).setOnClickListener { login() }
        findViewById<TextView>(R.id.tv_go_register).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
        }
        loginAtyVM = ViewModelProvider(this)[LoginAtyVM::class.java]
        observe(this, loginAtyVM)
    }

    private fun login() {
        val account = accountEt.text.toString().trim()
        val password = passwordEt.text.toString().trim()
        // Empty input never reaches the server; a warning is shown instead.
        if (account.isEmpty() || password.isEmpty()) {
            RxToast.warning(getString(R.string.login_empty))
            return
        }
        loginAtyVM.login(account, password)
    }

    /**
     * LoginAtyVM issues only LOGIN, so any Loading seen here belongs to the login.
     */
    override fun httpLoading(httpStatus: HttpStatus.Loading) {
        showLoading(getString(R.string.login_loading), this)
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        if (httpStatus.reqType != HttpReqType.LOGIN) return
        hideLoading()
        val rsp = httpStatus.rsp as LoginRsp
        val data = rsp.data
        // Success needs both code 1000 and a data body; if either is missing the login fails, with
        // the server's message appended to the local text.
        if (rsp.code != 1000 || data == null) {
            RxToast.error(getString(R.string.login_failed) + rsp.message)
            return
        }
        val kv = MMKV.defaultMMKV()
        // Null fields are stored as empty strings or 0. The token written here is what HttpApi's
        // interceptor sends and what MainActivity checks to skip the login screen.
        kv.encode(BZYConstants.MMKV_KEY_TOKEN, data.token ?: "")
        kv.encode(BZYConstants.MMKV_KEY_USER_ID, data.userId ?: "")
        // When the server omits the username, the typed account is kept instead, so the field is
        // prefilled next time.
        kv.encode(BZYConstants.MMKV_KEY_REMEMBER_USERNAME, data.username ?: accountEt.text.toString().trim())
        kv.encode(BZYConstants.MMKV_KEY_VPN_VALID_PERIOD, data.validPeriod ?: 0L)
        kv.encode(BZYConstants.MMKV_KEY_IS_REGISTER, false)
        startActivity(Intent(this, MainActivity::class.java))
        // finishing keeps Back from returning to the login form after MainActivity opens.
        finish()
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        hideLoading()
        RxToast.error(getString(R.string.login_failed) + httpStatus.msg)
    }
}
