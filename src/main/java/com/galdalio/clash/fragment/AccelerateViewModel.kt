package com.galdalio.clash.fragment

import com.galdalio.clash.base.BaseViewMode
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.net.http.HttpReqType
import com.tencent.mmkv.MMKV

/** Home's server calls: node info, and the reports of each acceleration's start and stop. */
class AccelerateViewModel : BaseViewMode() {

    fun getSelectNodeInfo() = request(HttpReqType.SelectNode) { SelectNodeInfo(this)() }

    fun appStartupStatus() = request(HttpReqType.AppStartupStatus) {
        appStartupStatus(MMKV.defaultMMKV().decodeString(BZYConstants.NODE_SELECTED_NAME_KEY, "")!!)
    }

    fun appStopStatus(connectId: Int) = request(HttpReqType.AppStopStatus) { appStopStatus(connectId) }
}
