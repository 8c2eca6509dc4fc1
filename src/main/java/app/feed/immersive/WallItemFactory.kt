/*
 * Turns one Post into the ordered list of wall items. A header always comes first. A body follows
 * only when the post isn't subscriber-only or the user is subscribed, and then only one kind of
 * body is added, chosen in priority order: web, then images, then video. Each image item's image
 * is preloaded through Glide first.
 */
package app.feed.immersive

import android.annotation.SuppressLint
import android.app.Application
import com.bumptech.glide.Glide
import app.image.ImageLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository

class WallItemFactory(
    private val application: Application,
    private val subscriptionRepository: SubscriptionRepository
) {
    /**
     * The preload call returns a target that is ignored here.
     */
    @SuppressLint("CheckResult")
    fun buildItems(post: Post): List<WallItem> {
        val showLockedContent = !post.subscriberOnly || subscriptionRepository.isSubscribed()
        val mutableList = mutableListOf<WallItem>()
        mutableList.add(createHeader(post, showLockedContent))

        // we don't want to add other items, if you aren't a premium member to see premium posts
        if (!showLockedContent) return mutableList

        if (post.hasActionButton()) {
            // canShare is false only when an action button exists and its secret flag is true.
            val postElementWeb = PostElementWeb(
                postId = post.id,
                link = post.actionButton?.url,
                groupKey = post.group?.key,
                canShare =
                (post.actionButton != null && post.actionButton?.secret == true).not(),
                sponsored = post.sponsored,
                actionButtonSecret = post.actionButton?.secret ?: false
            )
            mutableList.add(postElementWeb)
        } else if (post.hasImage() && !post.hasVideo()) {
            // At most four images are considered, and the loop starts at index 1. For example, six
            // images give items for indices 1, 2 and 3, and a single image gives no image items.
            val imageSize = if (post.images.size > 4) 4 else post.images.size
            for (i in 1 until imageSize) {
                val image = post.images[i]
                preloadImage(image)
                mutableList.add(PostElementImage(postId = post.id, image = image))
            }
        } else if (post.hasVideo()) {
            // A post that reports a video but has a null video object gets no body item.
            post.video?.let { mutableList.add(PostElementVideo(postId = post.id, video = it)) }
        }

        return mutableList
    }

    /**
     * For video posts, the header image falls back to the video's own image when the post image is
     * null.
     */
    fun createHeader(post: Post, showContent: Boolean): PostElementHeader =
        PostElementHeader(
            postId = post.id,
            headerText = post.content,
            headerImage = if (post.hasVideo()) {
                post.image ?: post.video?.image
            } else {
                post.image
            },
            isVideo = post.hasVideo(),
            isAllowed = showContent
        )

    fun preloadImage(image: ImageFromApi) {
        val screenHeight = ImageLoader.getScreenHeight(application).toFloat()
        // Preloading is skipped when no version is selected or the version has no base URL.
        // Otherwise the image is preloaded at that version's width and height.
        val imageVersion = ImageLoader.selectVersionForHeight(application, image.versions, screenHeight) ?: return
        val baseUrl = imageVersion.baseUrl ?: return
        Glide
            .with(application)
            .load(baseUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .preload(imageVersion.width, imageVersion.height)
    }
}
