/*
 * Wraps HttpApi.login in BaseViewMode.request, so its statuses arrive tagged LOGIN.
 */
package com.galdalio.clash.act

import com.galdalio.clash.base.BaseViewMode
import com.galdalio.clash.net.http.HttpReqType

class LoginAtyVM : BaseViewMode() {

    fun login(account: String, password: String) = request(HttpReqType.LOGIN) { login(account, password) }
}
