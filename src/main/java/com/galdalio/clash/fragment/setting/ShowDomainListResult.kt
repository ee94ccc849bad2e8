package com.galdalio.clash.fragment.setting

import com.galdalio.clash.R
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.levellog.AppLog
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.tencent.mmkv.MMKV

/**
 * Lists the router hosts (the current one included) in the fragment's chooser; the chosen host
 * becomes the current host and the switch is confirmed.
 */
fun showDomainListResult(isDefault: Boolean, fragment: SettingFragment) {
    val activity = fragment.activity ?: return
    val mmkv = MMKV.defaultMMKV()
    val current = mmkv.decodeString(BZYConstants.MMKV_KEY_CURRENT_HOST, HttpApi.DEFAULT_HOST)!!
    AppLog.i("SettingFragment", "host list isDefault=$isDefault current=$current")
    val hosts = (mmkv.decodeStringSet(BZYConstants.MMKV_KEY_ROUTER_HOST, HashSet()).orEmpty() + current).sorted()
    fragment.dialogDoMainChoose?.dismiss()
    fragment.dialogDoMainChoose = DialogDoMainChoose(activity, hosts, current) { host ->
        mmkv.encode(BZYConstants.MMKV_KEY_CURRENT_HOST, host)
        RxToast.success(activity.getString(R.string.set_domain_switched) + host)
    }.also { it.show() }
}
