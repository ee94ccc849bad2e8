package com.galdalio.clash.act

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.galdalio.clash.R
import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.net.http.HttpApi
import com.tencent.mmkv.MMKV

/**
 * A page of the app's server shown in a WebView: the recharge page, or the page a subclass names.
 */
open class WebPageActivity : AppCompatActivity() {
    lateinit var webView: WebView

    open fun pageUrl(): String = serverPage("recharge")

    open fun pageTitle(): String = getString(R.string.set_recharge)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        findViewById<AppCompatImageView>(R.id.aivWebBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvWebTitle).text = pageTitle()
        webView = findViewById(R.id.wvPage)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(pageUrl())
    }

    companion object {
        /** A page under the stored current host of the app's server. */
        fun serverPage(name: String): String {
            val host = MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_CURRENT_HOST, HttpApi.DEFAULT_HOST)!!
            return host.trimEnd('/') + "/page/" + name
        }
    }
}
