/*
 * Holds a highlighted comment id with its replies id and timestamp, the loaded CommentDto list,
 * and previous and next page cursors with counts, all of which are mutable and start empty, null
 * or zero.
 */
package uk.co.valroro.disciple.core.repository.comments

import org.joda.time.DateTime

import uk.co.valroro.disciple.core.service.comments.dto.CommentDto

data class CommentHighlight (
        val highlighttId: String,
        val getRepliesId: String?,
        val timeStamp: DateTime?,
        val comments: MutableList<CommentDto> = mutableListOf(),
        var previousPage: String? = null,
        var previousPageCount: Int = 0,
        var nextPage: String? = null,
        var nextPageCount: Int = 0
)
