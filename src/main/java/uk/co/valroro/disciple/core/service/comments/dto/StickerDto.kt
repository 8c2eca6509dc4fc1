/*
 * Describes a sticker by id, with optional PNG and WebP image version sets.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * All three properties default to null, and each is serialized under its SerializedName key.
 */
data class StickerDto(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("png")
    val png: CommonImageVersionsDto? = null,
    @SerializedName("webp")
    val webp: CommonImageVersionsDto? = null
)
