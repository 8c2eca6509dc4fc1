/*
 * uri returns source itself; path is the URI's path part, or null when it has none.
 */
package media

import android.net.Uri

/**
 * An image the member picked on the device, shown in place of the avatar until the upload is done.
 */
data class ImageFile(val source: Uri) {
    val uri: Uri get() = source
    val path: String? get() = source.path
}
