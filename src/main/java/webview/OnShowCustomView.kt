/*
 * ViewState carrying a custom view and an optional callback, which is null by default.
 */
package webview

import android.view.View
import android.webkit.WebChromeClient

data class OnShowCustomView(
    val view: View,
    val callback: WebChromeClient.CustomViewCallback? = null
) : ViewState
