/*
 * Holds one badge's display data and moves it through an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two must always change together.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

data class Badge(
        val iconUrl: BadgeIcon? = null,
        val name: String? = null,
        val description: String? = null,
        val position: Int? = 0,
        val key: String? = null,
        val id: String? = null
) : Parcelable {
    /**
     * Null when there is no icon; otherwise it is the icon's original string.
     */
    val svgUrl: String?
        get() = iconUrl?.original

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Badge> = object : Parcelable.Creator<Badge> {
            override fun createFromParcel(source: Parcel): Badge = Badge(source)
            override fun newArray(size: Int): Array<Badge?> = arrayOfNulls(size)
        }
    }

    // Nullable values are preceded by a 0/1 presence flag
    private constructor(source: Parcel) : this(
            iconUrl = if (source.readInt() == 0) null else BadgeIcon.CREATOR.createFromParcel(source),
            name = source.readString(),
            description = source.readString(),
            position = if (source.readInt() == 0) null else source.readInt(),
            key = source.readString(),
            id = source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (iconUrl == null) {
            writeInt(0)
        } else {
            writeInt(1)
            iconUrl.writeToParcel(this, flags)
        }
        writeString(name)
        writeString(description)
        // Position defaults to 0, which is written as flag 1 followed by 0; only an explicit null
        // writes the lone 0.
        if (position == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(position)
        }
        writeString(key)
        writeString(id)
    }
}
