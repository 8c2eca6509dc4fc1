package uk.co.valroro.disciple.core.repository.comments.model

import qf.p_2

data class CommentsResponse(
    val comments: List<Comment> = p_2.g(),
    val next: String?
) {
    /**
     * A null or empty next token both mean there is no further page.
     */
    fun hasNext() = next != null && next.isNotEmpty()
}
