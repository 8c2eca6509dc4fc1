/*
 * Converts numbers to pixel sizes from dp or sp units, and loads HTML into a WebView.
 */
package paywall

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.webkit.WebView

/**
 * The default metrics come from the system resources, not from any particular Context's
 * configuration.
 */
@JvmOverloads
internal fun Number.toDp(metrics: DisplayMetrics = Resources.getSystem().displayMetrics) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this.toFloat(),
    metrics
)

@JvmOverloads
internal fun Number.toSp(metrics: DisplayMetrics = Resources.getSystem().displayMetrics) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    this.toFloat(),
    metrics
)


internal fun WebView.loadHtml(value: String) {
    // With the "base64" encoding argument, value must already be Base64-encoded HTML.
    this.loadData(value, "text/html; charset=utf-8", "base64")
}
