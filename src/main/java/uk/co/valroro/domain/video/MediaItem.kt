/*
 * MediaItem is a parcelable value for one archive entry shown in the media viewer. It holds an id,
 * an optional image and a video flag. fromArchiveItem turns an archive entry into a MediaItem, and
 * the Parcel code lets the item pass between components. equals and hashCode compare all three
 * fields, and DiffCallback uses id and equals so a list adapter can tell moved items from changed
 * ones.
 */
package uk.co.valroro.domain.video

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType

class MediaItem(
    val id: Long,
    val image: ImageFromApi?,
    val isVideo: Boolean
): Parcelable {

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * The write order (id, image, flag) must match the read order in CREATOR, or the fields come
     * back scrambled.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeParcelable(image, flags)
        // The boolean is stored as an int; createFromParcel reads any non-zero value back as true.
        out.writeInt(if (isVideo) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaItem) return false

        if (id != other.id) return false
        if (image != other.image) return false
        if (isVideo != other.isVideo) return false

        return true
    }

    override fun hashCode(): Int {
        // The standard 31-multiplier combination keeps hashCode consistent with equals, and a null
        // image contributes 0.
        var result = id.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (if (isVideo) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MediaItem(id=$id, imageFromApi=$image, isVideo=$isVideo)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaItem> = object : Parcelable.Creator<MediaItem> {
            override fun createFromParcel(parcel: Parcel) =
                    MediaItem(parcel.readLong(),
                              parcel.readParcelable(MediaItem::class.java.classLoader),
                              parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
        }

        /**
         * Returns null when the entry has no file id or its type is neither IMAGE nor VIDEO. Video
         * items never carry an image.
         */
        fun fromArchiveItem(entry: ArchiveItem): MediaItem? {
            val fileId = entry.file?.id ?: return null
            return when {
                entry.fileType == ArchiveItemType.IMAGE ->
                    MediaItem(fileId,
                              entry.file.imageFromApi,
                              false)
                entry.fileType == ArchiveItemType.VIDEO ->
                    MediaItem(fileId, null, true)
                else -> null
            }
        }
    }

    /**
     * Items with the same id are treated as the same row. Only a change in image or video flag
     * counts as changed content.
     */
    object DiffCallback : DiffUtil.ItemCallback<MediaItem>() {
        override fun areContentsTheSame(oldItem: MediaItem, newItem: MediaItem) = oldItem == newItem
        override fun areItemsTheSame(oldItem: MediaItem, newItem: MediaItem) = oldItem.id == newItem.id
    }
}
