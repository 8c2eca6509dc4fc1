package uk.co.valroro.disciple.core.repository.giphy.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The renditions of a GIF the app shows; any of them may be missing.
 */
@Parcelize
data class GiphyUrlSet(
    val original: GiphyImage?,
    val fixedHeightDownsampled: GiphyImage?,
    val fixedHeightSmallStill: GiphyImage?
) : Parcelable
