/*
 * Gson body for creating a livestream: the group key plus a constant type.
 */
package uk.co.valroro.domain.livechat.data

import com.google.gson.annotations.SerializedName

internal class CreateLiveStreamRequestDto(
    @field:SerializedName("group_key") val groupKey: String?
) {
    @field:SerializedName("type")
    val type: String = "bambuser"
}
