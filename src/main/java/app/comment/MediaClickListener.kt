/*
 * Single-method callback taking a comment, a media list and a position.
 */
package app.comment

import uk.co.valroro.disciple.core.repository.posts.PostMedia

interface MediaClickListener {
    fun onMediaClicked(comment: CommentVM, media: List<PostMedia>, position: Int)
}
