/*
 * Holds one page of comments; hasNext treats both null and empty next as no further page.
 */
package uk.co.valroro.disciple.core.repository.comments.model


data class CommentsResponse(
    val comments: List<Comment> = emptyList(),
    val next: String?
) {
    fun hasNext() = next != null && next.isNotEmpty()
}
