package com.galdalio.clash.net.http

/** The states of one request, as the screens observe them through BaseViewMode.statusData. */
sealed class HttpStatus {
    class Loading(val reqType: HttpReqType) : HttpStatus()
    class Success(val reqType: HttpReqType, val rsp: Any?) : HttpStatus()
    class Failure(val reqType: HttpReqType, val msg: String?) : HttpStatus()
}
