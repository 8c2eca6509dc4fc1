package uk.co.valroro.disciple.core.repository.subscription.model.value

import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

/**
 * One image format of a sticker, with its sizes.
 */
data class StickerVersionsDto(
    val id: String,
    val versions: ImageVersions2?
)
