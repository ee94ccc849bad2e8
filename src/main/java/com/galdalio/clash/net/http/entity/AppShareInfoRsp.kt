/*
 * Share-info answer: a status code, a message and the share URL.
 */
package com.galdalio.clash.net.http.entity

data class AppShareInfoRsp(val code: Int?, val message: String?, val data: AppShareInfo?)

data class AppShareInfo(val shareUrl: String?)
