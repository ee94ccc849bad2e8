/*
 * Puts a ReactWebView with a transparent background inside a FrameLayout and exposes it as
 * webView.
 */
package app.vpn

import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

class WebViewContainer(
    context: Context,
    reactWebView: ReactWebView
) : FrameLayout(context) {

    val webView: ReactWebView

    init {
        reactWebView.setBackgroundColor(Color.TRANSPARENT)
        addView(reactWebView)
        webView = getChildAt(0) as ReactWebView
    }

    /**
     * Get parent view id from WebView.
     */
    companion object {
        @JvmStatic
        fun getParentViewId(webView: WebView): Int = webView.parent.let {
            if (it is View)
                it.id
            else
                -1
        }
    }
}
