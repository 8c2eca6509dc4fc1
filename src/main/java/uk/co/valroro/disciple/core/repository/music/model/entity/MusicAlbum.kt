/*
 * Represents one music archive item, used both for an album and for each of its tracks, with its
 * file, metadata and subscriber flag. It derives display values such as cover images, formatted
 * release date, duration and service deep links from the metadata. It is passed around as a
 * Parcelable: writeToParcel and CREATOR must keep the same field order, with a 0 or 1 presence
 * flag before each nullable nested object. Downloads are stored under the shared track download
 * folder and named by id, and identity depends on id alone.
 */
package uk.co.valroro.disciple.core.repository.music.model.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.parcelize.parcelableCreator
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Metadata2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage
import uk.co.valroro.disciple.core.repository.music.model.value.ArchiveItemType
import uk.co.valroro.disciple.core.repository.music.model.value.MusicService2

class MusicAlbum(
    override var id: String,
    val name: String?,
    val fileType: String?,
    var file: PostImage? = null,
    var meta: Metadata2? = null,
    var premiumOnly: Boolean = false
) : WithEntityId, Parcelable {
    /**
     * Computed once at construction, so later assignments to file or meta do not change it.
     */
    val imageVersions: ImageVersions2? = convertImageVersions()

    /**
     * Takes the first source in this order: the file's own versions when non-empty, then the
     * file's nested image, then the cover image from meta. The last two are used even if empty and
     * require imageFromApi to be set. Returns null when there is neither a file nor a cover image.
     */
    private fun convertImageVersions(): ImageVersions2? {
        file?.let {
            it.imageFromApi?.versions?.takeUnless { versions ->
                versions.versions.isEmpty()
            }?.let { versions -> return versions }
            it.image?.let { image -> return image.imageFromApi!!.versions }
        }
        return coverImage?.let { it.imageFromApi!!.versions }
    }

    companion object {
        private const val DATE_FORMAT_DESIRED = "MMM yyyy"
        private const val DATE_FORMAT_INCOMING = "yyyy-MM-dd"

        @JvmField
        val CREATOR: Parcelable.Creator<uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum> =
            object : Parcelable.Creator<uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum> {
                // Reads fields in exactly the order writeToParcel writes them; id is never null
                // here because it is written from a non-null property.
                override fun createFromParcel(parcel: Parcel): uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum {
                    return MusicAlbum(
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt().takeUnless {
                            it == 0
                        }?.let { PostImage.CREATOR.createFromParcel(parcel) },
                        parcel.readInt().takeUnless {
                            it == 0
                        }?.let { parcelableCreator<Metadata2>().createFromParcel(parcel) },
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum?> {
                    return arrayOfNulls(size)
                }
            }
    }

    val archiveItemType
        get() = ArchiveItemType.fromServerFileType(fileType)

    val copyright
        get() = meta?.copyright

    /**
     * Falls back to the thumbnail when the metadata has no cover image.
     */
    val coverImage
        get() = meta?.coverImage ?: meta?.thumbnail

    /**
     * Only Spotify and Apple Music have links; any other service gives null.
     */
    fun getDeepLink(musicService: MusicService2) = when (musicService) {
        MusicService2.SPOTIFY -> spotifyUrl
        MusicService2.APPLE_MUSIC -> appleMusicUrl
        else -> null
    }

    /**
     * The file need not exist; isDownloaded checks that.
     */
    fun getDownloadFile(context: Context) = File(
        context.getExternalFilesDir(MusicAlbumTrack.TRACK_DOWNLOADS),
        downloadFileName
    )

    val downloadFileName
        get() = id

    /**
     * Zero when there is no file, no metadata, or getDuration returns null.
     */
    val duration
        get() = file?.let { meta?.getDuration(it) } ?: 0

    val fileUrl
        get() = file?.fileUrl

    /**
     * Equality and hash use only id, so two instances with the same id but different metadata are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (MusicAlbum::class.java != other?.javaClass) return false

        other as MusicAlbum

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    val releaseDate
        get() = meta?.releaseDate

    /**
     * Reformats a yyyy-MM-dd release date as month and year in the default locale, so 2021-03-05
     * becomes Mar 2021 in English. An unparsable value is returned as stored, and a missing date
     * gives an empty string.
     */
    val releaseDateFormatted
        get() = releaseDate?.let { rd ->
            SimpleDateFormat(DATE_FORMAT_INCOMING, Locale.getDefault()).let { incoming ->
                try {
                    incoming.parse(rd)?.let { parsed ->
                        SimpleDateFormat(DATE_FORMAT_DESIRED, Locale.getDefault()).format(parsed)
                    }
                } catch (e: ParseException) {
                    /**
                     * use saved by server value in case of parsing error
                     */
                    rd
                }
            }
        } ?: ""

    fun hasDeeplinks() = spotifyUrl != null || appleMusicUrl != null

    fun isDownloaded(context: Context): Boolean {
        return getDownloadFile(context).exists()
    }

    val isSubscriberOnly
        get() = premiumOnly

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(fileType)
        // A 0 or 1 flag comes before each nullable object so CREATOR knows whether to read it.
        file.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            }
        }
        meta.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            }
        }
        out.writeInt(if (premiumOnly) 1 else 0)
    }

    private val appleMusicUrl
        get() = meta?.androidAppleMusicUrl

    private val spotifyUrl
        get() = meta?.androidSpotifyUrl
}
