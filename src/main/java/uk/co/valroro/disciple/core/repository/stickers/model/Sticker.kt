/*
 * Holds a sticker's id and its optional PNG and WebP images, and writes itself to and reads itself
 * from a Parcel. Each image is stored as an int flag, 0 when it is null and 1 when it is present,
 * followed by that image's own parcel data. The Creator reads the fields back in the same order,
 * so writeToParcel and createFromParcel must change together.
 */
package uk.co.valroro.disciple.core.repository.stickers.model

import android.os.Parcel
import android.os.Parcelable

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

data class Sticker(
  val id: String,
  val png: ImageFromApi?,
  val webp: ImageFromApi?
) : Parcelable
{
  fun imageVersions(): ImageVersions2? =
      stickerVersions()
          ?.versions

  // The WebP image is used when present, otherwise the PNG. The result is null only when both are
  // null.
  fun stickerVersions(): ImageFromApi? = webp ?: png

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(id)
    // The flag comes first so that the reader knows whether image data follows. For example, if
    // png is null and webp is set, the parcel holds id, 0, 1 and then the webp data.
    png.let {
      if (it == null) {
        out.writeInt(0)
      }
      else {
        out.writeInt(1)
        it.writeToParcel(out, flags)
      }
    }
    webp.let {
      if (it == null) {
        out.writeInt(0)
      }
      else {
        out.writeInt(1)
        it.writeToParcel(out, flags)
      }
    }
  }

  class Creator : Parcelable.Creator<Sticker> {
    /**
     * The id is read with !!, so a parcel whose id string is null throws instead of building a
     * Sticker.
     */
    override fun createFromParcel(parcel: Parcel) = Sticker(parcel.readString()!!, run {
      if (parcel.readInt() != 0)
        ImageFromApi.CREATOR.createFromParcel(parcel)
      else
        null
    }, run {
      if (parcel.readInt() != 0)
        ImageFromApi.CREATOR.createFromParcel(parcel)
      else
        null
    })

    override fun newArray(size: Int): Array<Sticker?> = arrayOfNulls(size)
  }

  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<Sticker> = Creator()
  }
}
