/*
 * Callback that receives a tapped comment's whole media list and the tapped index within it.
 */
package app.comment

import uk.co.valroro.disciple.core.repository.posts.PostMedia

/**
 * A tap on a comment's media: the comment, all its media and the tapped position.
 */
interface CommentDraft {
    fun onMediaClick(commentWidgetVM: CommentVM, allImages: List<PostMedia>, index: Int)
}
