package com.galdalio.clash.net.http.entity

/** code "1000" when the sign-in gift was granted; data.signGiftmins is the gift in minutes. */
data class VipSignRsp(val code: String?, val message: String?, val data: VipSignData?)

data class VipSignData(val signGiftmins: Long?, val validPeriod: Long?)
