package uk.co.valroro.disciple.core.service.music.dto

/**
 * The meta block of a music album or track; duration is in milliseconds.
 */
class MusicMetadataDto(
    val title: String? = null,
    val description: String? = null,
    val releaseDate: String? = null,
    val copyright: String? = null,
    val type: String? = null,
    val credits: String? = null,
    val coverImage: MusicArchiveImageDto? = null,
    val secondaryImage: MusicArchiveImageDto? = null,
    val thumbnail: MusicArchiveImageDto? = null,
    val duration: Int? = null,
    val androidSpotifyUrl: String? = null,
    val androidAppleMusicUrl: String? = null,
    val androidLinkUrl: String? = null,
    val linksAppearNative: Boolean = false,
    val linksShareable: Boolean = false
)
