package com.galdalio.clash.net.http.entity

data class LoginRsp(val code: Int?, val message: String?, val data: LoginData?)

/** validPeriod: end of the account's validity in epoch milliseconds, 0 when it has none. */
data class LoginData(val token: String?, val userId: String?, val username: String?, val validPeriod: Long?)
