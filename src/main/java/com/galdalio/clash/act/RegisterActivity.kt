/*
 * Drives sign-up: the user enters a phone number or email, asks for a verification code, fills two
 * password fields and submits. onCreate fetches values derived from the first SHA256 signature of
 * a fixed package through an IClashManager wrapper. Two of them go to MainApplication and two stay
 * here as registerKey and registerIv. Clicks call into RegisterAtyVM, and results come back
 * through httpLoading, httpSuccess and httpFailure, chosen by reqType. A sent code starts a
 * 60-second countdown on the code button; a successful registration writes MMKV flags and opens
 * LoginActivity.
 */
package com.galdalio.clash.act

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.cncat.vpn.service.ClashManager
import com.cncat.vpn.service.remote.IClashManager
import com.cncat.vpn.service.remote.wrap
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.galdalio.clash.util.AESUtil
import com.galdalio.clash.util.CommonUtils
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.PasswordTransformationMethodBigDot
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

class RegisterActivity : BaseActivity(), View.OnClickListener {

    private lateinit var usernameEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var passwordEtCheck: EditText

    /**
     * Filled only by validateInputs (username also by httpSuccess); reading them before that
     * throws, since they are lateinit.
     */
    private lateinit var username: String
    private lateinit var password: String
    private lateinit var passwordCheck: String

    private lateinit var tvSmSCode: TextView
    private lateinit var etSmSCode: EditText

    private lateinit var rxDialogShapeLoading : RxDialogShapeLoading

    /**
     * Trimmed input from the last code request, set in sendSmsCode whether or not it passes the
     * format check.
     */
    private var account:String = ""

    lateinit var registerAtyVM: RegisterAtyVM
    /**
     * Null until the first successful code request; onDestroy cancels it so no tick touches the
     * views after the screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Stays empty unless onCreate finds a signature, and onClick submits a registration only when
     * both this and registerIv are non-empty.
     */
    private var registerKey : String = ""
    private var registerIv : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val content = findViewById<ViewGroup>(android.R.id.content)
        // The root view of the inflated layout, handed to BaseActivity's setupUI.
        val contentHost = content.getChildAt(0)

        setupUI(contentHost)
        initViews()

        //获取加密用到的key iv
        val manager = MainApplication.app?.let { wrap(ClashManager(it)) as IClashManager }
        // When MainApplication.app is null, manager is null and this whole block is skipped, so
        // the keys stay empty.
        manager?.let {
            val pkg = "com.norrozo.wufu"
            // The !! throws if the lookup returns null; an empty list just skips the block, and
            // only the first entry is used.
            val signList = AESUtil.getSingInfo(this, pkg, "SHA256")!!
            if (signList.isNotEmpty()) {
                val si = signList[0]!!
                val ss1 = it.getSS1(si)
                val ss2 = it.getSS2(si)
                registerKey = it.getRegisterKey(si)
                registerIv = it.getRegisterKiv(si)

                com.cncat.vpn.common.log.Log.d("si==>" + si)
                // Kept on MainApplication instead of on this activity, so the values outlive this
                // screen.
                MainApplication.KEY2 = ss1
                MainApplication.IV2 = ss2
            }
        }

        // Created after the keys are read and observed before any click can start a request.
        registerAtyVM = ViewModelProvider(this)[RegisterAtyVM::class.java]
        observe(this, registerAtyVM)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != countDownTimer) {
            countDownTimer!!.cancel()
        }
    }

    private fun initViews() {
        usernameEt = findViewById(R.id.et_username)
        passwordEt = findViewById(R.id.et_password)
        passwordEtCheck = findViewById(R.id.et_password_check)
        passwordEt.transformationMethod = PasswordTransformationMethodBigDot()
        passwordEtCheck.transformationMethod = PasswordTransformationMethodBigDot()

        tvSmSCode = findViewById(R.id.tv_sms_code)
        etSmSCode = findViewById(R.id.et_sms_code)

        rxDialogShapeLoading = RxDialogShapeLoading(this)

        // Passes the clicked view too, although sendSmsCode reads only the username field.
        tvSmSCode.setOnClickListener {
            sendSmsCode(this,it)
        }

        val passwordHide: CheckBox = findViewById(R.id.cb_password_hide)
        val passwordHideCheck: CheckBox = findViewById(R.id.cb_password_hide_check)
        // Both boxes get their own instance; the listener branches on the button id, so one class
        // serves both fields.
        passwordHide.setOnCheckedChangeListener(PasswordVisibilityListener())
        passwordHideCheck.setOnCheckedChangeListener(PasswordVisibilityListener())
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
    }

    private fun sendSmsCode(activity: RegisterActivity,view : View) {
        account = activity.usernameEt.text.toString().trim();
        // Either format is accepted; anything else shows a warning and sends no request.
        if(Utils.isEmail(account) || Utils.isPhoneNumber(account)){
            registerAtyVM.getSMSCode(account)
        }else{
            RxToast.warning(resources.getString(R.string.phoneOrEmail))
        }
    }

    inner class PasswordVisibilityListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Checked shows plain text; unchecked puts back the big-dot mask on that one field
            // only.
            when (buttonView?.id) {
                R.id.cb_password_hide -> {
                    if (isChecked) {
                        passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        passwordEt.transformationMethod = PasswordTransformationMethodBigDot()
                    }
                }

                R.id.cb_password_hide_check -> {
                    if (isChecked) {
                        passwordEtCheck.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        passwordEtCheck.transformationMethod = PasswordTransformationMethodBigDot()
                    }
                }

                else -> {}
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_register -> {
                var userAgent = System.getProperty("http.agent")
                Log.i("SplashRegister", "userAgent::$userAgent")
                if (userAgent != null) {
                    // A missing, empty or short value falls back to the WebView user agent; for
                    // example a 4-character value such as "Dalv" is replaced.
                    if (userAgent.isEmpty() || userAgent.length < 5) {
                        userAgent = WebView(this).settings.userAgentString
                    }
                } else {
                    userAgent = WebView(this).settings.userAgentString
                }
                var oaId = MainApplication.OAID
                Log.i(
                    "SplashRegister",
                    "OAID::" + MainApplication.OAID + "oaId.isEmpty()::" + oaId.isEmpty() + "userAgent::" + userAgent
                )

                val equipmentModel = Utils.getEquipmentModel()
                Log.i("equipmentModel", "equipmentModel::$equipmentModel")

                // Looked up only when the cached OAID is empty and the device supports it, then
                // cached so later clicks skip the lookup; otherwise the empty value is sent.
                if (oaId.isEmpty()) {
                    if (DeviceID.supportedOAID(MainApplication.app)) {
                        oaId = DeviceIdentifier.getOAID(MainApplication.app)
                        MainApplication.OAID = oaId
                        Log.i(
                            "doRegisterByEncryption", "aOaId::" + oaId
                                    + "oaId::" + oaId
                                    + "OAID::" + MainApplication.OAID
                        )
                    }
                }
                val smsCode = etSmSCode.text.toString().trim()
                // Checked before validateInputs, so an empty code stops the flow before any other
                // field is looked at.
                if(smsCode.isEmpty()){
                    RxToast.error("验证码不能为空")
                    return
                }

                // Besides checking, this fills username, password and passwordCheck, which the
                // JSON below reads.
                if(!validateInputs()){
                    return
                }
                //封装注册参数
                val registerParams = JsonObject().apply {
                    // The trimmed username goes under phoneNumber even when it is an email
                    // address.
                    addProperty("phoneNumber", username)
                    addProperty("password", password)
                    addProperty("password_check", passwordCheck)
                    addProperty("invitationCode", "7788")
                    addProperty("from", "5")
                    addProperty("androidDevice", Utils.getUniqueID(this@RegisterActivity))
                    addProperty("smsCode", smsCode)
                    addProperty("userAgent", userAgent)
                    addProperty("oaid", oaId)
                    addProperty("equipmentModel", equipmentModel)
                    addProperty("pkg", "com.norrozo.wufu")
                }

                // With either value empty, the click ends here without a message or request.
                if(registerKey.isNotEmpty() && registerIv.isNotEmpty()){
                    //注册参数加密后以十六进制字符串提交
                    val encryptByteArray = AESUtil.RegisterEncrypt(registerParams.toString(), registerKey, registerIv)
                    // The ciphertext bytes travel as a hex string under the single "data" key.
                    val byteArrayToHexStr = AESUtil.byteArrayToHexStr(encryptByteArray)
                    val map = mutableMapOf<String,Any>(
                        "data" to byteArrayToHexStr
                    )

                    registerAtyVM.registerBySMSCode(map)
                }
            }
            R.id.tv_login -> {
                startActivity(Intent(this, LoginActivity::class.java))
                // Finishing removes this screen from the back stack, so Back from login does not
                // return here.
                finish()
            }
        }
    }




    /**
     * 开启验证码倒数60秒
     */
    private fun countDown() {
        // Disabled for the whole countdown, which blocks new code requests until onFinish
        // re-enables it.
        tvSmSCode.setEnabled(false)
        countDownTimer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, rounded down: 42,300 ms remaining gives "42 S".
                tvSmSCode.setText("${millisUntilFinished / 1000} S")
            }

            override fun onFinish() {
                tvSmSCode.setEnabled(true)
                tvSmSCode.setText(resources.getString(R.string.ObtainVerificationCode))
            }
        }.start()
    }



    /** 呼出软键盘 */
    private fun showKeyboard(editText: EditText) {
        //设置可获得焦点
        editText.requestFocus()
        //上述代码只是实现了获取焦点，下面代码实现弹出输入法
        val inputManager: InputMethodManager =
            editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus alone does not open the input method, so the keyboard is forced open here.
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Only registration shows the loading dialog; a code request runs without one.
     */
    override fun httpLoading(httpStatus: HttpStatus.Loading) {
        when(httpStatus.reqType){
            HttpReqType.BaseREGISTER -> {
                rxDialogShapeLoading.setMessage("注册中...")
                rxDialogShapeLoading.show()
            }
            else -> {

            }
        }
    }

    override fun httpSuccess(httpStatus: HttpStatus.Success) {
        when (httpStatus.reqType) {
            HttpReqType.BaseREGISTER -> {
                rxDialogShapeLoading.cancel()
                val rst = httpStatus.rsp as RegisterRsp
                // The registration code is compared as the string "200", while the code request
                // below compares the number 1000.
                if (rst.code == "200") {
                    RxToast.success("注册成功")
                    // If data is null, the success toast still shows but nothing is saved and the
                    // screen stays open.
                    rst.data?.let {
                        // The string template turns a null phoneNumber into the text "null".
                        username = "${it.phoneNumber}"
                        val kv = MMKV.defaultMMKV()
                        // Saved so the login screen can read back the username along with the two
                        // flags below.
                        kv.encode("remember_username", username)//记住用户名
                        //mmkv存储，是否注册
                        MMKV.defaultMMKV().encode("is_register", true)
                        //注册成功跳转登录页
                        MMKV.defaultMMKV().encode("note_default_psw", true)
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }
                } else {
                    RxToast.error("注册失败:" + "(" + rst.code + ")" + rst.message)
                }

            }
            HttpReqType.GETSMSCODE -> {
                val rst = httpStatus.rsp as GetSMSCodeRsp
                // The null check runs first, and only the exact value 1000 counts as sent and
                // starts the countdown.
                if(null != rst.code && rst.code == 1000){
                    RxToast.success(resources.getString(R.string.VerificationCodeSent))
                    countDown()
                }else{
                    // The server message is appended right after the localized prefix.
                    RxToast.warning(resources.getString(R.string.VerificationCodeSentFail) + rst.message)
                }
            }
            else -> {

            }
        }
    }

    override fun httpFailure(httpStatus: HttpStatus.Failure) {
        when (httpStatus.reqType) {
            HttpReqType.BaseREGISTER -> {
                // Cancelling is harmless when the dialog was never shown, as with a code request.
                rxDialogShapeLoading.cancel()
                RxToast.error("注册失败:" + httpStatus.msg)
            }
            HttpReqType.GETSMSCODE -> {
                rxDialogShapeLoading.cancel()
                RxToast.error("注册失败:" + httpStatus.msg)
            }
            else -> {

            }
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure, focusing that field and
     * raising the keyboard; a password mismatch returns false without focusing any field.
     */
    private fun validateInputs():Boolean {
        // Validate username
        username = usernameEt.text.toString().trim()
        if (username.isBlank()) {
            showKeyboard(usernameEt)
            return false
        }
        // A non-blank value must also pass CommonUtils.checkUsername before the password fields
        // are read.
        if (!CommonUtils.checkUsername(username)) {
            showKeyboard(usernameEt)
            return false
        }
        // Validate password
        password = passwordEt.text.toString().trim()
        if (password.isBlank()) {
            showKeyboard(passwordEt)
            return false
        }

        passwordCheck = passwordEtCheck.text.toString().trim()
        if (passwordCheck.isBlank()) {
            showKeyboard(passwordEtCheck)
            return false
        }

        // Compared after trimming, so "abc " and "abc" count as a match.
        if(password != passwordCheck){
            return false
        }

        return true
    }

}
