package com.galdalio.clash.net.http.entity

/** code "1000" with the subscription URL in data. */
data class SubscriptionRsp(val code: String?, val msg: String?, val data: String)
