package com.galdalio.clash.net.http.entity

/** A plain answer: code 200 on success, otherwise message says why. */
data class AppVersionCheckRsp(val code: Int?, val message: String?)
