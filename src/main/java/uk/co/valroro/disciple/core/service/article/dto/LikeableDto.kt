/*
 * Names a likeable type; likeableId defaults to null when omitted.
 */
package uk.co.valroro.disciple.core.service.article.dto

data class LikeableDto(
    val likeableType: String,
    val likeableId: Long? = null
)
