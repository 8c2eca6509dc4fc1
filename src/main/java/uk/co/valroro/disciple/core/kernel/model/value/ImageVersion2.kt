/*
 * Holds one rendition of an image with its size and format, and picks which URL to display,
 * preferring the thumbnail when one is set.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcelable
import android.text.TextUtils
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageVersion2(
    val baseUrl: String,
    val thumbnailUrl: String = "",
    /** Eg: jpg */
    val extension: String = "",
    /** Eg: image/jpeg */
    val mimeType: String = "",
    val width: Int = 0,
    val height: Int = 0
) : Parcelable {

    /**
     * Rebuilt from width and height on each construction rather than parcelled; dividing by max(1,
     * height) means a zero height gives no division by zero, e.g. 800 by 0 yields 800.0.
     */
    @IgnoredOnParcel
    val aspectRatio = width.toFloat() / Math.max(1, height)

    val url: String
        get() {
            // An empty thumbnailUrl, the default, falls back to baseUrl.
            val useThumbnail = !TextUtils.isEmpty(thumbnailUrl)
            return if (useThumbnail) thumbnailUrl else baseUrl
        }
}
