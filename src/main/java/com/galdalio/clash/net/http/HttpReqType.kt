/*
 * Tags each HTTP request kind, so an observed loading, success or failure status tells which
 * request it concerns.
 */
package com.galdalio.clash.net.http

enum class HttpReqType {
    LOGIN,
    GETSMSCODE,
    BaseREGISTER,
    SHARE,
    CHECK_LOGIN,
    VIPSIGN,
    LogOutDel,
    UploadParameters,
    GET_AIRNODES,
    SelectNode,
    EXPENSES_RECORD,
    AppStartupStatus,
    AppStopStatus,
    BIND_ACCOUNT,
    CHANGE_PASSWORD,
    FORGET_PASSWORD,
}
