/*
 * Holds the media of one post or comment and publishes it as LiveData of media items for the
 * pager. setMedia replaces the list and always publishes, and onMediaSelected reports taps back
 * with the stored image link.
 */
package app.postmedia

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import so.MediaItem
import so.MediaItemData
import uk.co.valroro.disciple.core.repository.comments.CommentV2
import uk.co.valroro.disciple.core.repository.posts.PostImageLink
import uk.co.valroro.disciple.core.repository.posts.PostMedia
import uk.co.valroro.disciple.core.repository.posts.WallPost

class PostMediaViewModel(private var listener: MediaClickListener? = null) {

  private val items = MutableLiveData<MediaItemsState>()

  private var media: MutableList<PostMedia> = mutableListOf()

  private var imageLink: PostImageLink = PostImageLink()

  /**
   * Skips the update when it equals the current value, so observers are not notified again for the
   * same state.
   */
  fun publishItems(update: MediaItemsState) {
    if (items.value == update) {
      return
    }
    items.value = update
  }

  fun buildItems(isSubscriberPost: Boolean): MediaItemsState = MediaItemsState(
      media.map {
        MediaItem(
            MediaItemData(
                mediaUrl = it.url,
                isSubscriberChannel = isSubscriberPost,
                mediaType = it.type)
        )
      }
  )

  fun getMediaCount() = media.size

  /**
   * Positions at or past the media count are ignored.
   */
  fun onMediaSelected(position: Int) {
    if (position < media.size) {
      listener?.onMediaClick(imageLink, media, position)
    }
  }

  fun getItems(): LiveData<MediaItemsState> {
    return items
  }

  /**
   * Rebuilds from the media already stored, taking only the post's subscriber flag.
   */
  fun updateForPost(post: WallPost) {
    publishItems(buildItems(post.subscriberOnly))
  }

  fun setMedia(postMedia: List<PostMedia>, subscriberOnly: Boolean, imageLink: PostImageLink) {
    media.clear()
    media.addAll(postMedia)
    this.imageLink = imageLink
    val items = buildItems(subscriberOnly)
    this.items.value = items
  }

  /**
   * Comment media gets an empty image link and is never treated as subscriber-only.
   */
  fun setCommentMedia(comment: CommentV2) {
    setMedia(comment.media, false, PostImageLink())
  }

  fun setPostMedia(post: WallPost) {
    setMedia(post.media, post.subscriberOnly, post.imageLink)
  }
}
