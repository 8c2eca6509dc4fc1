package uk.co.valroro.disciple.core.repository.giphy.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One rendition of a GIF: its address, size in pixels and bytes, and its webp and mp4 forms when
 * Giphy has them.
 */
@Parcelize
data class GiphyImage(
    val url: String?,
    val width: Int = 0,
    val height: Int = 0,
    val size: Int = 0,
    val webp: String? = null,
    val mp4: String? = null
) : Parcelable
