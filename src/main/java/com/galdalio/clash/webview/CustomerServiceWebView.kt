package com.galdalio.clash.webview

import com.galdalio.clash.R
import com.galdalio.clash.act.WebPageActivity
import com.galdalio.clash.conf.BZYConstants
import com.tencent.mmkv.MMKV

/** Customer service: the stored kefu host, else the server's own service page. */
class CustomerServiceWebView : WebPageActivity() {
    override fun pageUrl(): String {
        val kefu = MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_KEFU_HOST, "")
        return if (kefu.isNullOrEmpty()) serverPage("kefu") else kefu
    }

    override fun pageTitle(): String = getString(R.string.OnlineCustomerService)
}
