/*
 * Pairs a report reason with a post id; both default to empty strings.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class ReportRequestDto(
    val reason: String = "",
    val postId: String = ""
)
