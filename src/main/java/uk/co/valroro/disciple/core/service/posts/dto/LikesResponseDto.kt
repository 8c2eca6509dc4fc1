/*
 * Wraps a non-null list of LikeableDto entries under the likes property.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class LikesResponseDto(val likes: List<LikeableDto>)
