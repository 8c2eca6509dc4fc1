/*
 * Callback for a tapped media item, given the image link, the full media list and the tapped
 * index.
 */
package app.postmedia

import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia

interface MediaClickListener {

  fun onMediaClick(imageLink: PostImageLink, media: List<PostMedia>, index: Int)

}
