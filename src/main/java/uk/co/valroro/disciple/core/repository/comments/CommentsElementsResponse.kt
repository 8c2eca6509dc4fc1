/*
 * Bundles comment screen elements with previous and next page cursors and counts, a highlight
 * target and a comment whose replies to fetch.
 */
package uk.co.valroro.disciple.core.repository.comments

data class CommentsElementsResponse(
    val list: List<CommentsScreenElement>,
    var prevPage: String? = null,
    var previousPageCount: Int = 0,
    var nextPage: String? = null,
    var nextPageCount: Int = 0,
    var highlightId: String? = null,
    val fetchRepliesFor: String? = null,
)
