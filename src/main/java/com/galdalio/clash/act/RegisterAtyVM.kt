/*
 * Issues the verification-code and registration requests, reported as GETSMSCODE and BaseREGISTER
 * on one status stream.
 */
package com.galdalio.clash.act

import com.galdalio.clash.base.BaseViewMode
import com.galdalio.clash.net.http.HttpReqType

class RegisterAtyVM : BaseViewMode() {

    fun getSMSCode(account: String) = request(HttpReqType.GETSMSCODE) { getSMSCode(account) }

    fun registerBySMSCode(map: Map<String, Any>) = request(HttpReqType.BaseREGISTER) { registerBySMSCode(map) }
}
