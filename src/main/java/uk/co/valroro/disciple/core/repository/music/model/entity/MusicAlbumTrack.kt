/*
 * Pairs an album with its list of track items and a position in that list, and resolves the
 * current track at construction. Iterating yields a new instance for each position from the
 * current index to the end, and toPlaylist collects these into a queue. play feeds a MediaPlayer
 * from the downloaded file when one exists, and otherwise from the track's remote URL. Parceling
 * writes the album, the track count, each track and the index, and CREATOR reads them back in that
 * order.
 */
package uk.co.valroro.disciple.core.repository.music.model.entity

import android.content.Context
import android.media.MediaPlayer
import android.os.Parcel
import android.os.Parcelable
import java.io.FileInputStream
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class MusicAlbumTrack(
    val album: MusicAlbum,
    val albumTracks: List<MusicAlbum>,
    val trackIndex: Int
) : WithEntityId, Iterable<MusicAlbumTrack>, Parcelable {

    /**
     * Indexed eagerly, so an index outside albumTracks throws when the object is created.
     */
    val track = albumTracks[trackIndex]

    companion object {
        /**
         * Subdirectory of the external files directory where MusicAlbum stores downloads.
         */
        const val TRACK_DOWNLOADS = "TrackDownloads4"

        @JvmField
        val CREATOR: Parcelable.Creator<uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack> =
            object : Parcelable.Creator<uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack> {
                override fun createFromParcel(parcel: Parcel): uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack {
                    return MusicAlbumTrack(
                        MusicAlbum.CREATOR.createFromParcel(parcel),
                        (0 until parcel.readInt()).map { MusicAlbum.CREATOR.createFromParcel(parcel) },
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack?> {
                    return arrayOfNulls(size)
                }
            }
    }


    override val id = track.id

    /**
     * This field and alternativeInfo are not written to the parcel, so a recreated instance has
     * the defaults.
     */
    var alternativeImageUrl: String? = null

    var alternativeInfo: Boolean = false


    private fun getDownloadedFile(context: Context) = track.getDownloadFile(context)

    val fileUrl: String
        get() = track.fileUrl.orEmpty()

    val name
        get() = track.name

    fun isDownloaded(context: Context): Boolean {
        return track.isDownloaded(context)
    }

    override fun iterator(): Iterator<MusicAlbumTrack> {
        return object : Iterator<MusicAlbumTrack> {
            /**
             * Starts at the current track, not at zero: with five tracks and index 3, the iterator
             * yields tracks 3 and 4.
             */
            private var iteratorIndex = trackIndex

            override fun hasNext(): Boolean = iteratorIndex < albumTracks.size

            override fun next(): MusicAlbumTrack {
                val rv = MusicAlbumTrack(album, albumTracks, iteratorIndex)
                ++iteratorIndex
                return rv
            }
        }
    }

    /**
     * Only sets the data source; preparing and starting the player is left to the caller.
     */
    fun play(context: Context, mp: MediaPlayer) {
        if (isDownloaded(context)) {
            val downloadedFile = getDownloadedFile(context)
            mp.setDataSource(FileInputStream(downloadedFile).fd)
        } else {
            mp.setDataSource(fileUrl)
        }
    }

    fun toPlaylist() = mutableListOf<uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack>().apply {
        this@MusicAlbumTrack.forEach { add(it) }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        album.writeToParcel(out, flags)
        albumTracks.apply {
            out.writeInt(size)
            forEach { it.writeToParcel(out, flags) }
        }
        out.writeInt(trackIndex)
    }
}
