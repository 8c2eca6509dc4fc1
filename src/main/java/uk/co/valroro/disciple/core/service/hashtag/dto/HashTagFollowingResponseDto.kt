/*
 * Carries followed hashtags, in the same item shape as search results, plus pagination metadata.
 */
package uk.co.valroro.disciple.core.service.hashtag.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

data class HashTagFollowingResponseDto(
    val hashtags: List<HashtagSearchItemDto>,
    val meta: MetaPaginationDto
)
