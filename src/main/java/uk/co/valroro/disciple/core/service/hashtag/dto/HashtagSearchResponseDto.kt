/*
 * Wraps hashtag search results as a plain list, without pagination metadata.
 */
package uk.co.valroro.disciple.core.service.hashtag.dto

data class HashtagSearchResponseDto(
    val hashtags: List<HashtagSearchItemDto>
)
