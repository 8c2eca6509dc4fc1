/*
 * Keeps up to 200 posts in memory by id, dropping the least recently used when full; null ids and
 * posts are ignored.
 */
package uk.co.valroro.disciple.core.repository.posts.cache

import android.util.LruCache
import uk.co.valroro.disciple.core.repository.posts.WallPost

class PostsV2Cache {

  private val posts = LruCache<String, WallPost>(MAX_POSTS)

  operator fun get(postId: String?): WallPost? = postId?.let { posts[it] }

  fun put(post: WallPost?) {
    post ?: return
    posts.put(post.id, post)
  }

  /**
   * Each post goes through put, so a repeated id keeps only the later post.
   */
  fun putAll(posts: List<WallPost>) = posts.forEach(::put)

  fun remove(postId: String) {
    posts.remove(postId)
  }

  companion object {
    private const val MAX_POSTS = 200
  }
}
