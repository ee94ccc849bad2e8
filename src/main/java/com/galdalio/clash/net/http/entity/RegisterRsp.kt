/*
 * Registration answer; code is text here, and data carries a phone number.
 */
package com.galdalio.clash.net.http.entity

data class RegisterRsp(val code: String?, val message: String?, val data: RegisterData?)

data class RegisterData(val phoneNumber: String?)
