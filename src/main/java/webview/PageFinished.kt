package webview

import android.webkit.WebView

/**
 * Page event raised when the web view has finished loading a URL.
 */
data class PageFinished(
    val view: WebView,
    val url: String
) : PageEvent
