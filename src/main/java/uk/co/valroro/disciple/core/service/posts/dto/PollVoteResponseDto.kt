/*
 * Wraps exactly one non-null PollDto under the poll property.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class PollVoteResponseDto(val poll: PollDto)
