/*
 * Models a sticker with optional PNG and WebP image variants.
 */
package uk.co.valroro.disciple.core.repository.subscription.model.value

import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

data class StickerDto(
    val id: String,
    val png: StickerVersionsDto?,
    val webp: StickerVersionsDto? = null
) {
    /**
     * WebP wins when both are set; the result is null only when neither is.
     */
    fun stickerVersions(): StickerVersionsDto? = webp ?: png

    fun imageVersions(): ImageVersions2? = stickerVersions()?.versions
}
