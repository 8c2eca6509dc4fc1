/*
 * Parcelable wrapper around a list of MusicAlbum entries, written as a count followed by each
 * entry in list order.
 */
package uk.co.valroro.disciple.core.repository.music.model.value

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class MusicTracks2(
    val tracks: List<MusicAlbum> = mutableListOf()
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(tracks.size)
    for (track in tracks) {
      track.writeToParcel(out, flags)
    }
  }

  companion object CREATOR : Parcelable.Creator<MusicTracks2> {
    override fun createFromParcel(parcel: Parcel): MusicTracks2 {
      // The count has to be read first, matching writeToParcel, or every entry read after it would
      // be misaligned in the parcel.
      val size = parcel.readInt()
      // The list is presized to the stored count, and a count of zero gives an empty list.
      val list = ArrayList<MusicAlbum>(size).apply {
        repeat(size) {
          add(MusicAlbum.CREATOR.createFromParcel(parcel))
        }
      }
      return MusicTracks2(list)
    }

    override fun newArray(size: Int): Array<MusicTracks2?> {
      return arrayOfNulls(size)
    }
  }
}
