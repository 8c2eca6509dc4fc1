/*
 * Single callback that takes a WebView and a URL and returns a Boolean.
 */
package webview

import android.webkit.WebView

interface WebViewNavigationListener {
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
}
