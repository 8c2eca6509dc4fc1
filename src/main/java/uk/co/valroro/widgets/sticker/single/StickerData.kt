/*
 * Holds a sticker's id and optional url and flattens them into a Parcel as two strings in that
 * order. StickerDataCreator reads them back in the same order, with id required and url allowed to
 * be null.
 */
package uk.co.valroro.widgets.sticker.single

import android.os.Parcel
import android.os.Parcelable

data class StickerData(val id: String, val url: String?) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<StickerData> = StickerDataCreator()
    }

    class StickerDataCreator : Parcelable.Creator<StickerData> {
        override fun newArray(size: Int): Array<StickerData?> = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): StickerData {
            return StickerData(parcel.readString()!!, parcel.readString())
        }
    }

}
