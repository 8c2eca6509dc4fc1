/*
 * Holds descriptive metadata for a post, with images, store links and sharing flags, and computes
 * a duration in seconds that falls back to an image's duration.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcelable
import java.util.concurrent.TimeUnit
import kotlinx.parcelize.Parcelize

@Parcelize
class Metadata2(
    val title: String? = null,
    val description: String? = null,
    val releaseDate: String? = null,
    val copyright: String? = null,
    val type: String? = null,
    val credits: String? = null,
    val coverImage: PostImage? = null,
    val secondaryImage: PostImage? = null,
    val thumbnail: PostImage? = null,
    val duration: Int? = null, // Milliseconds
    // Android
    val androidSpotifyUrl: String? = null,
    val androidAppleMusicUrl: String? = null,
    val androidLinkUrl: String? = null,
    val linksAppearNative: Boolean = false,
    val linksShareable: Boolean = false
) : Parcelable {

    // Own duration is converted from milliseconds; the image's duration is taken as is.
    fun getDuration(postImage: PostImage) =
        maxOf(0, (duration?.let {
            // A positive own duration is truncated to whole seconds, e.g. 90500 ms gives 90; zero
            // is kept, so the image is not consulted, and negatives are clamped to 0 by maxOf;
            // only a null own duration falls back to postImage.duration, then 0.
            if (it > 0) TimeUnit.MILLISECONDS.toSeconds(it.toLong()).toInt()
            else it
        } ?: postImage.duration ?: 0))
}
