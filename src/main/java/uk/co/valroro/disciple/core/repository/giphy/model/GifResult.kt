package uk.co.valroro.disciple.core.repository.giphy.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * A GIF found on Giphy: its Giphy id (what a comment sends as its gif id), its page on Giphy and
 * its renditions.
 */
@Parcelize
data class GifResult(
    override val id: String,
    val url: String,
    val images: GiphyUrlSet?
) : WithEntityId, Parcelable {

    /** The animated picture to show: the original, else the downsampled one; null when it has neither. */
    val image: String?
        get() = images?.original?.url ?: images?.fixedHeightDownsampled?.url

    /** The smaller picture for a grid of results: the downsampled one, else the original. */
    val thumbnail: String?
        get() = images?.fixedHeightDownsampled?.url ?: image
}
