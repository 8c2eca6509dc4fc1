/*
 * Holds one page of replies; hasNext is true only when next is non-null and non-empty.
 */
package uk.co.valroro.disciple.core.repository.comments.model

class CommentRepliesReponse(
        val replies: List<Comment> = listOf(),
        val next: String?
) {

    fun hasNext() = next?.isNotEmpty() ?: false
}
