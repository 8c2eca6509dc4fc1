/*
 * An immutable value for a post's image data that can travel through an Android Parcel, and can
 * hold another PostImage in its image field to form a chain. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order. Each nullable nested
 * object, and the duration, is preceded by an int flag: 1 means present and 0 means absent.
 * getImagesFromApi walks the nested chain and collects every ImageFromApi it finds.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable

import org.joda.time.DateTime

data class PostImage(
        val id: Long = 0,
        val hidePublishedDate: Boolean = false,
        val imageFromApi: ImageFromApi? = null,
        val fileUrl: String? = null,
        val duration: Int? = null,
        val image: PostImage? = null,
        val title: String? = null,
        val summary: String? = null,
        val publishedAt: DateTime? = null,
        val displayUrl: String? = null,
        val checkForAd: Boolean = false
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostImage> = object : Parcelable.Creator<PostImage> {
            // Reads fields in exactly the order writeToParcel writes them; moving one read shifts
            // every later field onto the wrong bytes.
            override fun createFromParcel(parcel: Parcel): PostImage {
                return with(parcel) {
                    PostImage(
                            id = readLong(),
                            hidePublishedDate = readInt() != 0,
                            imageFromApi = if (readInt() == 0) null else ImageFromApi.CREATOR.createFromParcel(this),
                            fileUrl = readString(),
                            duration = if (readInt() == 0) null else readInt(),
                            image = if (readInt() == 0) null else PostImage.CREATOR.createFromParcel(this),
                            title = readString(),
                            summary = readString(),
                            publishedAt = readSerializable() as DateTime?,
                            displayUrl = readString(),
                            checkForAd = readInt() != 0)
                }
            }

            override fun newArray(size: Int): Array<PostImage?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(id)
            writeInt(if (hidePublishedDate) 1 else 0)

            // When present, writes flag 1 and then the nested object's fields inline; when null,
            // writes a lone 0, which the readInt() == 0 check on the read side turns back into
            // null.
            imageFromApi?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)

            writeString(fileUrl)

            // A present duration takes two ints, for example 1 then 30, while null takes a single
            // 0, so the reader must check the flag before reading the value.
            duration?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            image?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)

            writeString(title)
            writeString(summary)
            // Stored as a Serializable and cast back to DateTime? on read.
            writeSerializable(publishedAt)
            writeString(displayUrl)
            writeInt(if (checkForAd) 1 else 0)
        }
    }

    /**
     * Recurses through image and lists the outer item first: an outer ImageFromApi A with a nested
     * B gives [A, B]. Returns an empty list when both fields are null.
     */
    fun getImagesFromApi(): MutableList<ImageFromApi> {
        val imagesFromAPI: MutableList<ImageFromApi> = mutableListOf()
        this.imageFromApi?.let {
            imagesFromAPI.add(it)
        }
        this.image?.let {
            imagesFromAPI.addAll(it.getImagesFromApi())
        }
        return imagesFromAPI
    }
}
