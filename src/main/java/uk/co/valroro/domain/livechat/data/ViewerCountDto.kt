/*
 * JSON body that posts a viewer count under the key count.
 */
package uk.co.valroro.domain.livechat.data

import com.google.gson.annotations.SerializedName

internal data class ViewerCountDto(
    @field:SerializedName("count")
    val count: Long
)
