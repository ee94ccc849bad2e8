package com.galdalio.clash.vm

import androidx.lifecycle.viewModelScope
import com.galdalio.clash.base.BaseViewMode
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.entity.HostListRsp
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainAtyVM : BaseViewMode() {

    /** The login check: the account's current validity (CHECK_LOGIN). */
    fun checkLogin() = request(HttpReqType.CHECK_LOGIN) { checkLogin() }

    /** The daily sign-in gift (VIPSIGN). */
    fun vipSign() = request(HttpReqType.VIPSIGN) { vipSign() }

    /** Deletes the signed-in account (LogOutDel). */
    fun logoutDel() = request(HttpReqType.LogOutDel) { logoutDel() }

    /** Temporary credentials for the log upload (UploadParameters). */
    fun getUploadParameters() = request(HttpReqType.UploadParameters) { getUploadParameters() }

    fun bindAccount(account: String, code: String) = request(HttpReqType.BIND_ACCOUNT) { bindAccount(account, code) }

    fun changePassword(oldPassword: String, newPassword: String) =
        request(HttpReqType.CHANGE_PASSWORD) { changePassword(oldPassword, newPassword) }

    fun forgetPassword(account: String, code: String, password: String) =
        request(HttpReqType.FORGET_PASSWORD) { forgetPassword(account, code, password) }

    /** The server's host list (SplashHelper). */
    suspend fun getHostList(): HostListRsp = withContext(Dispatchers.IO) { HttpApi.create().getHostList() }

    /** Stores the server's current notice where the settings tab reads it; no answer leaves it as it was. */
    fun getNotice() = viewModelScope.launch {
        try {
            val rsp = withContext(Dispatchers.IO) { HttpApi.create().getNotice() }
            if (rsp.code == 200) MMKV.defaultMMKV().encode(BZYConstants.MMKV_KEY_NOTICE_READ, rsp.data ?: "")
        } catch (e: Exception) {
        }
    }

    /** Sign-out stops the heartbeat; none runs in this build (MainActivity's upload timer is a stub). */
    fun stopHeartBeat() {}
}
