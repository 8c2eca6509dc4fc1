/*
 * Carries a report reason plus the comment id, held as a String.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class ReportCommentRequestDto(val reason: String = "", val commentId: String = "")
