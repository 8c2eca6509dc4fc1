package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Plain class, not data class, so two instances compare by identity rather than by field values.
 */
class CommentExternalLinkDto(
    @c_2("canonical_url")
    val canonicalUrl: String? = null,
    @c_2("og_metadata")
    val ogMetadata: CommentOgMetadataDto? = null
)
