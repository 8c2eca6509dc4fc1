/*
 * The four kinds of media preview the adapter shows; these are plain classes, so equality is
 * identity, which cancelItem's indexOf depends on.
 */
package app.wall

import android.net.Uri

sealed class PreviewItem {
    class VideoFileItem(val fileUri: Uri, val fileName: String) : PreviewItem()
    class ImageFileItem(val fileUri: Uri, val fileName: String) : PreviewItem()
    class GifItem(val giphyId: String, val url: String) : PreviewItem()
    class LiveStreamItem(val streamId: String) : PreviewItem()
}
