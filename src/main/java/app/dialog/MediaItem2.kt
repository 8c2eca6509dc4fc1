/*
 * Wraps a MediaSource with the text shown for it. The nested factory looks that text up from
 * string resources. Equality is by value, so two wrappers with the same source and text compare
 * equal.
 */
package app.dialog

import android.content.Context
import uk.co.valroro.cvgnation.R

class MediaItem2(
    val localizedName: String,
    val item: MediaSource
) {
    /**
     * ArrayAdapter shows each item through toString, so this string is the text of its list row.
     */
    override fun toString() = localizedName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaItem2) return false

        if (localizedName != other.localizedName) return false
        if (item != other.item) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal items always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = localizedName.hashCode()
        result = 31 * result + item.hashCode()
        return result
    }

    class MediaItemFactory(
        private val context: Context
    ) {
        fun createItem(item: MediaSource): MediaItem2 {
            val localizedName = when (item) {
                MediaSource.TAKE_PHOTO -> context.getString(R.string.select_camera)
                MediaSource.TAKE_VIDEO -> context.getString(R.string.select_video)
                MediaSource.GALLERY_PHOTOS -> context.getString(R.string.select_gallery_photo)
                MediaSource.GALLERY_VIDEOS -> context.getString(R.string.select_gallery_video)
            }
            return MediaItem2(localizedName, item)
        }
    }
}
