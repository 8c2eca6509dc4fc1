/*
 * Pairs a vote's id with the id of its question.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class VoteDto(
    val id: Long,
    val questionId: Long
)
