/*
 * Carries the failing web view, request and error; request and error are read through functions,
 * while view is a plain property.
 */
package webview

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * Page event raised when a request of the page, the main document or a subresource, fails.
 */
class LoadError(
    val view: WebView,
    private val request: WebResourceRequest,
    private val error: WebResourceError
) : PageEvent {

    fun request(): WebResourceRequest = request

    fun error(): WebResourceError = error
}
