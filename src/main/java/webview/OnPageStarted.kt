/*
 * PageEvent carrying the WebView, the started URL and an optional favicon.
 */
package webview

import android.graphics.Bitmap
import android.webkit.WebView

data class OnPageStarted(
    val view: WebView,
    val url: String,
    val favicon: Bitmap?
) : PageEvent {
}
