/*
 * Keeps a local store of posts and watches a messaging channel for one post's upload.
 * registerForPostUploaded subscribes to the post's channel and listens to every incoming message.
 * A message on that channel is re-emitted through onPostUploaded, and the subscription then ends.
 * savePost adds posts to the store. The updatePostsResponse methods merge the store into a fetched
 * page: they drop stored copies that the page already holds, then put the remaining matching
 * stored posts in front.
 */
package uk.co.valroro.disciple.core.repository.posts

import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.service.messaging.MessagingService2

class PostUploadedRepository(
    val messagingService: MessagingService2,
    val appRepository: AppRepository
) {
    private var channelName: String? = null
    private val onPostUpdatedSubject = PublishSubject.create<String>()
    private var bag: CompositeDisposable = CompositeDisposable()
    private val storage: MutableList<Post> = mutableListOf()

    /**
     * A PublishSubject, so a subscriber only gets messages sent after it subscribes.
     */
    fun onPostUploaded(): Observable<String> = onPostUpdatedSubject

    fun onPubnubMessage(channel: String, message: String) {
        // Messages from other channels are ignored, and nothing matches before
        // registerForPostUploaded has set channelName.
        if (channel == channelName) {
            onPostUpdatedSubject.onNext(message)
            unregisterFromUploads()
        }
    }

    private fun removePostsIfStored(list: List<Post>) {
        val toRemove = list.map { it.id }
        val idsToRemove = mutableListOf<Post>()
        storage.forEach { stored ->
            if (stored.id in toRemove) {
                idsToRemove.add(stored)
            }
        }

        // For example, a store of [A, B] and a page of [B, C] leave the store as [A], so B is not
        // shown twice.
        storage.removeAll(idsToRemove.toSet())
    }

    private fun unregisterFromUploads() {
        channelName?.let {
            messagingService.unsubscribeFromChannel(it)
        }
        bag.dispose()
        // A disposed CompositeDisposable also disposes anything added to it later, so a fresh one
        // is needed before the next registration.
        bag = CompositeDisposable()
    }

    fun registerForPostUploaded(postId: String) {
        val channel = "${appRepository.appPubNub().pubnubPrefix}posts.$postId"
        messagingService.subscribeToChannel(channel)

        messagingService.onMessage()
            .subscribeBy(onError = { Timber.d(it) }) { (channel, message) ->
                onPubnubMessage(channel, message)
            }
            .addTo(bag)

        // onPubnubMessage compares incoming channels against this value.
        channelName = channel
    }

    fun savePost(post: Post) {
        // Duplicates by id are skipped, so the first saved copy of a post is the one kept.
        if (storage.none { it.id == post.id }) {
            storage.add(post)
        }
    }

    fun updatePostsResponseForAuthor(authorId: String, posts: List<Post>): List<Post> {
        removePostsIfStored(posts)

        val onTop = mutableListOf<Post>()
        storage.forEach {
            if (it.author?.id == authorId) {
                onTop.add(it)
            }
        }

        val newItems = posts.toMutableList()
        // Stored posts go first, in store order; with store [A] by this author and page [B, C],
        // the result is [A, B, C].
        newItems.addAll(0, onTop)
        return newItems
    }

    fun updatePostsResponseForGroup(groupId: String, posts: List<Post>): List<Post> {
        removePostsIfStored(posts)

        val onTop = mutableListOf<Post>()
        storage.forEach {
            if (it.wall == groupId) {
                onTop.add(it)
            }
        }

        val newItems = posts.toMutableList()
        newItems.addAll(0, onTop)
        return newItems
    }

    fun updatePostsResponseForOneFeed(posts: List<Post>): List<Post> {
        removePostsIfStored(posts)

        val newItems = posts.toMutableList()
        // Every remaining stored post is prepended, whatever its author or wall.
        newItems.addAll(0, storage)
        return newItems
    }
}
