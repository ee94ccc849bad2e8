package com.galdalio.clash.net.http.entity

/** code 200 with the current notice text in data ("" when there is none). */
data class NoticeRsp(val code: Int?, val message: String?, val data: String?)
