/*
 * Maps the server's reply to reporting a comment into a Report entity, usable directly as a map
 * function.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.repository.comments.converters.CommentsConverter
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentResponseDto

internal object ReportCommentToReport : (ReportCommentResponseDto) -> Report {
    override fun invoke(commentResponseDto: ReportCommentResponseDto): Report {

        // Only the report field is read; CommentsConverter does all of the conversion.
        return CommentsConverter.convertCommentReport(commentResponseDto.report)
    }
}
