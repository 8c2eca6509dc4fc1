/*
 * Describes a serializable sticker pack whose premium flag derives from its status string.
 */
package uk.co.valroro.disciple.core.repository.subscription.model.value

import java.io.Serializable

data class StickerPackDto(
    val id: Long,
    val title: String,
    val description: String,
    val status: String,
    val thumbnail: StickerDto,
    private val productName: String?,
    val stickers: Array<StickerDto>
) : Serializable {
    fun getProductName(): String = productName ?: ""

    /**
     * Any status other than "free", including an empty one, counts as premium.
     */
    val isPremium
        get() = status != "free"
}
