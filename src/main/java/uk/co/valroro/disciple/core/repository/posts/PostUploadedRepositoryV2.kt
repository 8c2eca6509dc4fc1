/*
 * Tracks locally saved wall posts and announces when an uploaded post's messaging channel reports
 * back. registerForPostUploaded records which group the post belongs to, subscribes to the post's
 * channel and listens to all messages. A message on that channel is posted on the event bus as a
 * NewPost event for the recorded group. The mapping is then dropped and the subscription ended.
 * savePost and the updatePostsResponse methods keep and merge the store as PostUploadedRepository
 * does, but over WallPost, and group matching uses metadata.wall.
 */
package uk.co.valroro.disciple.core.repository.posts

import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import java.util.Collections

class PostUploadedRepositoryV2(
    private val messagingService: MessagingService2,
    private val appRepository: AppRepository,
    private val discipleEventBus: DiscipleEventBus
) {
    private var channelName: String? = null
    private val postToGroup = linkedMapOf<String, String>() // postId: groupId
    private var bag: CompositeDisposable = CompositeDisposable()
    /**
     * A synchronized list, so single calls such as add and removeAll take the list's lock.
     */
    private val storage: MutableList<WallPost> = Collections.synchronizedList(mutableListOf())

    private fun onPubnubMessage(channel: String, message: String) {
        if (channel == channelName) {
            // The channel ends in posts.<postId>, so the text after the last dot is the post id; a
            // channel ending in posts.42 gives 42.
            val postId = channel.substringAfterLast(".")
            val wallId = postToGroup[postId]

            // No event is posted if no group was recorded for this id.
            if (wallId != null) {
                discipleEventBus.postEvent(InAppEvent.NewPost(message, wallId))
            }

            // The mapping is removed whether or not an event was posted.
            postToGroup.remove(postId)

            unregisterFromUploads()
        }
    }

    private fun removePostsIfStored(list: List<WallPost>) {
        val toRemove = list.map { it.id }
        val idsToRemove = mutableListOf<WallPost>()
        storage.forEach { stored ->
            if (stored.id in toRemove) {
                idsToRemove.add(stored)
            }
        }

        storage.removeAll(idsToRemove)
    }

    private fun unregisterFromUploads() {
        channelName?.let {
            messagingService.unsubscribeFromChannel(it)
        }
        bag.dispose()
        // A disposed CompositeDisposable disposes anything added later, so it is replaced for the
        // next registration.
        bag = CompositeDisposable()
    }

    fun registerForPostUploaded(postId: String, groupKey: String) {
        // Recorded before subscribing, so onPubnubMessage can look up the group when the message
        // arrives.
        postToGroup[postId] = groupKey

        val channel = "${appRepository.appPubNub().pubnubPrefix}posts.$postId"
        messagingService.subscribeToChannel(channel)

        messagingService.onMessage()
            .subscribeBy(onError = { Timber.d(it) }) { (channel, message) ->
                onPubnubMessage(channel, message)
            }
            .addTo(bag)

        channelName = channel
    }

    fun savePost(post: WallPost) {
        // Only the first saved copy of each id is kept.
        if (storage.none { it.id == post.id }) {
            storage.add(post)
        }
    }

    fun updatePostsResponseForAuthor(authorId: String, posts: List<WallPost>): List<WallPost> {
        removePostsIfStored(posts)

        val onTop = mutableListOf<WallPost>()
        storage.forEach {
            if (it.author?.id == authorId) {
                onTop.add(it)
            }
        }

        val newItems = posts.toMutableList()
        newItems.addAll(0, onTop)
        // Stored posts by this author come first; with store [A] and page [B, C], the result is
        // [A, B, C].
        return newItems
    }

    fun updatePostsResponseForGroup(groupId: String, posts: List<WallPost>): List<WallPost> {
        removePostsIfStored(posts)

        val onTop = mutableListOf<WallPost>()
        storage.forEach {
            // Group posts match on the post's metadata wall.
            if (it.metadata.wall == groupId) {
                onTop.add(it)
            }
        }

        val newItems = posts.toMutableList()
        newItems.addAll(0, onTop)
        return newItems
    }

    fun updatePostsResponseForOneFeed(posts: List<WallPost>): List<WallPost> {
        removePostsIfStored(posts)

        val newItems = posts.toMutableList()
        // Prepends every remaining stored post; for example, store [A] and page [B] give [A, B].
        newItems.addAll(0, storage)
        return newItems
    }
}
