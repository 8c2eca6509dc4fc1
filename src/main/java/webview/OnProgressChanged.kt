/*
 * ViewState reporting a WebView's load progress as an integer.
 */
package webview

import android.webkit.WebView

data class OnProgressChanged(
    val view: WebView,
    val progress: Int
) : ViewState
