/*
 * Describes a sticker pack with its id, title, description, status, thumbnail sticker and list of
 * stickers, and makes it Parcelable. The stickers are written as a count followed by each
 * sticker's own parcel data. Reading rebuilds the list by reading that many stickers, in the same
 * field order as writeToParcel.
 */
package uk.co.valroro.disciple.core.repository.stickers.model

import android.os.Parcel
import android.os.Parcelable

data class StickerPack(
  val id: Long,
  val title: String,
  val description: String,
  val status: String,
  val thumbnail: Sticker,
  val stickers: List<Sticker>
) : Parcelable
{
  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeLong(id)
    out.writeString(title)
    out.writeString(description)
    out.writeString(status)
    thumbnail.writeToParcel(out, flags)
    out.writeInt(stickers.size)
    stickers.forEach { it.writeToParcel(out, flags) }
  }

  class Creator : Parcelable.Creator<StickerPack> {
    override fun createFromParcel(parcel: Parcel) = StickerPack(parcel.readLong(), parcel.readString()!!,
        parcel.readString()!!, parcel
        .readString()!!, Sticker.CREATOR.createFromParcel(parcel), ArrayList<Sticker>()
        .apply {
          // The count is read once, when the range is built, and then that many stickers are read.
          // A count of 0 gives an empty list.
          for (i in 0 until parcel.readInt())
            add(Sticker.CREATOR.createFromParcel(parcel))
        })

    override fun newArray(size: Int): Array<StickerPack?> = arrayOfNulls(size)
  }

  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<StickerPack> = Creator()
  }
}
