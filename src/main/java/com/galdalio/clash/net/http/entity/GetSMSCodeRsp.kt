/*
 * Answer to the SMS code request: a status code and a message only.
 */
package com.galdalio.clash.net.http.entity

data class GetSMSCodeRsp(val code: Int?, val message: String?)
