/*
 * Wraps the list of hashtag items returned by a hashtag search.
 */
package uk.co.valroro.disciple.core.service.mentions.dto

data class SearchHashtagsResponseDto(
    val hashtags: List<HashtagSearchItemDto>
)
