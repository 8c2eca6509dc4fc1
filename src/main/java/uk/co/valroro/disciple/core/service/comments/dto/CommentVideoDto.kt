package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Every field is nullable with a null default, so a payload that omits any key still builds an
 * instance.
 */
data class CommentVideoDto(
    @c_2("id")
    val id: String? = null,
    @c_2("versions")
    val versions: CommentVideoVersionsDto? = null,
    @c_2("playlist_url")
    val playlistUrl: String? = null,
    @c_2("thumbnail_url")
    val thumbnailUrl: String? = null,
    @c_2("thumbnail_dimensions")
    val thumbnailDimensions: VideoThumbnailDimensionsDto? = null
)
