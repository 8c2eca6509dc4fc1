package uk.co.valroro.disciple.core.service.comments.dto

import kc.c_2

/**
 * Open Graph fields keyed by their literal og: names; plain class, so equality is by identity.
 */
class CommentOgMetadataDto(
    @c_2("og:url")
    val url: String? = null,
    @c_2("og:type")
    val type: String? = null,
    @c_2("og:image")
    val imageUrl: String? = null,
    @c_2("og:title")
    val title: String? = null,
    @c_2("og:site_name")
    val siteName: String? = null,
    @c_2("og:description")
    val description: String? = null
)
