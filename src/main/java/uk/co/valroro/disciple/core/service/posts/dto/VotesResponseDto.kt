package uk.co.valroro.disciple.core.service.posts.dto

/**
 * The account's votes among the asked poll questions; a question with no vote is absent.
 */
data class VotesResponseDto(
        val votes: List<VoteDto>
)
