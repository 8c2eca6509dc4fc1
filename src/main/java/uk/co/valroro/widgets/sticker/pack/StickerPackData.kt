/*
 * Carries a sticker pack and its stickers across an Android Parcel. writeToParcel writes four
 * strings, then the thumbnail, then the sticker count followed by each sticker.
 * PackCreator.createFromParcel reads them back in that same order, so the two methods must change
 * together. Nested stickers go through StickerData's own writeToParcel and StickerData.CREATOR,
 * not as parcelables tagged with a class name.
 */
package uk.co.valroro.widgets.sticker.pack

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.widgets.sticker.single.StickerData

/**
 * Sticker pack data
 */
data class StickerPackData(
        val id: String,
        val title: String,
        val description: String,
        val status: String,
        val thumbnail: StickerData,
        val stickers: List<StickerData>
    ) : Parcelable {

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(description)
        out.writeString(status)
        thumbnail.writeToParcel(out, i)

        // The count comes first so the reader knows how many StickerData records follow. An empty
        // list writes 0 and reads back as an empty list.
        out.writeInt(stickers.size)
        for (sticker in stickers) {
            sticker.writeToParcel(out, i)
        }
    }

    override fun describeContents() = 0

    val packId: String get() = id

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<StickerPackData> = PackCreator()
    }

    class PackCreator : Parcelable.Creator<StickerPackData> {
        override fun newArray(size: Int): Array<StickerPackData?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): StickerPackData {
            val id = parcel.readString()
            val title = parcel.readString()
            val description = parcel.readString()
            val status = parcel.readString()
            val thumbnail = StickerData.CREATOR.createFromParcel(parcel)

            val stickersSize = parcel.readInt()
            val stickers = ArrayList<StickerData>(stickersSize)
            for (i in 0 until stickersSize) {
                val sticker = StickerData.CREATOR.createFromParcel(parcel)
                stickers.add(sticker)
            }

            return StickerPackData(id!!, title!!, description!!, status!!, thumbnail, stickers)
        }

    }

}
