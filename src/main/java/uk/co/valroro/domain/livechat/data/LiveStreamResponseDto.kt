/*
 * Wraps the object under the JSON key livestream; it stays null when absent.
 */
package uk.co.valroro.domain.livechat.data

import com.google.gson.annotations.SerializedName

internal data class LiveStreamResponseDto(
    @field:SerializedName("livestream") val livestream: LivestreamDto? = null
)
