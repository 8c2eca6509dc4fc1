package uk.co.valroro.disciple.core.service.music.dto

/**
 * An album, or a track of an album: its file and its meta block.
 */
class MusicArchiveItemDto(
    val id: Long = 0L,
    val name: String? = null,
    val fileType: String? = null,
    val file: MusicArchiveImageDto? = null,
    val meta: MusicMetadataDto? = null,
    val premiumOnly: Boolean = false
)
