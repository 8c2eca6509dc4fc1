/*
 * Wraps one ReportCommentDto under the property named report.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class ReportCommentResponseDto(val report: ReportCommentDto)
