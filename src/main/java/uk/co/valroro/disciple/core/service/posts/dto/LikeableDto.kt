/*
 * Identifies a liked item by a required type string and an optional id.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class LikeableDto(val likeableType: String,
                       val likeableId: Long? = null)
