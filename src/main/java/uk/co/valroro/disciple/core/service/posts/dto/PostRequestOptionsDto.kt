/*
 * Holds the options sent with a post request and lets them pass between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the nested Creator reads them
 * back in that same order, so the two must always change together.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import android.os.Parcel
import android.os.Parcelable

data class PostRequestOptionsDto(
        var wall: String,
        var subscriberOnly: Boolean,
        var sharingDisabled: Boolean,
        var notify: Boolean,
        var mediaType: MediaType?
) : Parcelable {
    enum class MediaType {
        None,
        GIF,
        Meme,
        Photo,
        Video,
        Sticker
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(wall)
        out.writeInt(if (subscriberOnly) 1 else 0)
        out.writeInt(if (sharingDisabled) 1 else 0)
        out.writeInt(if (notify) 1 else 0)
        // A 0/1 flag comes before the name so that a null mediaType survives the round trip; for
        // example, Photo is written as 1 and then "Photo", while null is written as a lone 0.
        if (mediaType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(mediaType!!.name)
        }
    }

    class Creator : Parcelable.Creator<PostRequestOptionsDto> {
        override fun createFromParcel(inParcel: Parcel): PostRequestOptionsDto {
            // Kotlin evaluates these arguments left to right, which matches the write order.
            // valueOf throws if the stored name is not a MediaType constant.
            val temp = PostRequestOptionsDto(
                    inParcel.readString() as String,
                    inParcel.readInt() != 0,
                    inParcel.readInt() != 0,
                    inParcel.readInt() != 0,
                    if (inParcel.readInt() == 0) null else MediaType.valueOf(inParcel.readString() as String)
            )
            return temp
        }

        override fun newArray(size: Int): Array<PostRequestOptionsDto?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostRequestOptionsDto> = Creator()
    }
}
