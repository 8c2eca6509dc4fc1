/*
 * Drives a group feed screen by asking PostsRepositoryV2 for hashtag, onefeed, group wall,
 * scheduled, author or single-post data, while subscribeToFeed listens to the repository's
 * listData and listError streams, which deliver the results. subscribeToFeed must run before any
 * load call, or the results go unobserved. Each ready list becomes WallWidgetEntry items bound
 * through bindPost and published in the posts LiveData, and loadState moves from LOADING or
 * LOADING_NEXT_PAGE back to NONE. Every subscription made here is added to the public disposables.
 */
package app.feed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.billing.PurchaseSupplier
import app.billing.recoverSingle
import app.feed.wall.WallEntry
import app.wall.model.LoadingState
import injection.ServiceLocator
import haptics.HapticEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import loading.LoadingItem
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.feature.analytics.FeedType
import wall.WallFeedController
import wall.WallWidgetVM
import wall.bindPost

class GroupFeedViewModel2(
  private val application: Application,
  private val postsRepository: PostsRepositoryV2,
  private val feedController: WallFeedController,
  private val groupKey: String,
  private var group: Group?,
  private val messagePipe: MessagePipe,
  private val featured: Boolean
) {

  /**
   * Resolved from ServiceLocator on first use, with no locking, so first access is expected on one
   * thread.
   */
  private val dependencies: Dependencies by lazy(LazyThreadSafetyMode.NONE) {
    ServiceLocator.get(application, Dependencies::class.java)
  }

  interface Dependencies {
    val userSession: HapticEngine
    val featureConfig: PurchaseSupplier
  }

  val disposables = CompositeDisposable()

  private val posts = MutableLiveData<List<WallEntry>>()
  private val loadState = MutableLiveData<LoadingState>()

  fun getPostsLiveData() = posts
  fun getLoadStateLiveData() = loadState
  fun getDependenciesValue() = dependencies

  /**
   * Only widget entries can match; when none does, widget is null, no entry equals it, and the
   * unchanged list is published again.
   */
  fun removePost(postId: String) {
    val widget = postsList
        .filterIsInstance<WallEntry.WallWidgetEntry>()
        .firstOrNull { it.id == postId }
    setPosts(postsList.filter { it != widget })
  }

  /**
   * LiveData.setValue must be called on the main thread, which is why every stream here observes
   * on AndroidSchedulers.mainThread.
   */
  fun setPosts(value: List<WallEntry>) =
      posts.setValue(value)

  private fun setLoadState(value: LoadingState) {
    loadState.value = value
  }

  /**
   * Compact cards are used for onefeed groups, hashtag groups and featured feeds.
   */
  private fun usesCompactCards(): Boolean = isOnefeedGroup() || getFeedType() == FeedType.hashtag || featured

  /**
   * Rebinds the existing widget in place; the posts LiveData is not set again.
   */
  fun updatePost(postId: String, postRaw: WallPost) {
    postsList
        .filterIsInstance<WallEntry.WallWidgetEntry>()
        .firstOrNull { it.id == postId }?.let { entry ->
      entry.wallWidget.let {
        it.bindPost(application, postRaw, usesCompactCards(), true)
      }
    }
  }

  /**
   * Plans are fetched on the io scheduler and applied to every widget on the main thread; a
   * failure is only logged.
   */
  fun updatePostsFlag(isFreemium: Boolean) {
    val featureConfig = getDependenciesValue().featureConfig
    disposables.add(featureConfig.recoverSingle()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            Consumer { snapshot ->
              postsList.filterIsInstance<WallEntry.WallWidgetEntry>().forEach {
                it.wallWidget.applyPaywall(isFreemium, snapshot.plans)
              }
            }, Consumer {
          Timber.e(it, "Failed to access paywall plans")
        }))
  }

  /**
   * A LiveData holding null reads as an empty list.
   */
  val postsList: List<WallEntry>
    get() = posts.value ?: listOf()

  fun subscribeToFeed() {
    disposables.add(
        postsRepository.listData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ e ->
              when (e) {
                is EndlessList.Ready -> {
                  // Replaces the whole list with ready.list, which also drops the loading
                  // placeholder added by loadNextPage.
                  appendPosts(e)
                  setLoadState(LoadingState.NONE)
                }
                else -> {}
              }
            }, {
              onError(messagePipe.getMessage(), it)
              setLoadState(LoadingState.NONE)
            }))
    // Errors come through as items of this stream; if the stream itself fails, that throwable is
    // wrapped in BasicError.
    disposables.add(
        postsRepository.listError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
              onError(messagePipe.getMessage(), it)
              setLoadState(LoadingState.NONE)
            },
            { onError(messagePipe.getMessage(), BasicError(it)) }))
  }

  private fun appendPosts(ready: EndlessList.Ready<WallPost>) {
    setPosts(
        ready.list.map {
          // A fresh WallWidgetVM is built for each post on every Ready event.
          WallEntry.WallWidgetEntry(WallWidgetVM(
              it.id,
              it.metadata.sponsored,
              dependencies.userSession,
              feedController, application)).also { entry ->
            entry.wallWidget.bindPost(application, it, usesCompactCards(), true)
          }
        }.toMutableList()
    )
  }

  /**
   * With no group known, the feed counts as a plain group feed.
   */
  fun getFeedType(): FeedType =
      group?.let { if (it.isHashtagGroup()) FeedType.hashtag else FeedType.group } ?: FeedType.group

  fun isOnefeedGroup(): Boolean = group?.onefeed ?: false

  fun loadScheduledPosts() {
    setLoadState(LoadingState.LOADING)
    // Results arrive through the listData subscription; keeping the Disposable lets disposables
    // cancel the request.
    disposables.add(postsRepository.getScheduledPosts())
  }

  /**
   * The hashtag check uses the groupKey given to the constructor, but each request uses the key of
   * the passed group; the hashtag test runs before the onefeed one, and a null key resets the
   * state to NONE without any request.
   */
  fun loadGroupPosts(sortType: SortType, page: Int, group: Group) {
    val groupKey = group.key

    // Save the updated group data
    this.group = group

    setLoadState(LoadingState.LOADING)
    if (Group.isHashTagGroup(this.groupKey)) {
      if (groupKey == null) {
        setLoadState(LoadingState.NONE)
      } else {
        disposables.add(postsRepository.getPostsWithHashtag(groupKey))
      }
    } else if (group.onefeed) {
      disposables.add(postsRepository.getOneFeed())
    } else {
      if (groupKey == null) {
        setLoadState(LoadingState.NONE)
      } else {
        disposables.add(postsRepository.getWallPosts(groupKey, sortType.value, "", page))
      }
    }
  }

  fun loadRecentPostsByAuthor(userId: String, page: Int) {
    disposables.add(postsRepository.getRecentPostsByAuthor(userId, page))
  }

  fun loadNextPage() {
    // Only an idle feed with more pages asks for another, so a request in flight blocks repeated
    // scroll triggers.
    if (loadState.value == LoadingState.NONE && postsRepository.hasNextPage()) {
      setLoadState(LoadingState.LOADING_NEXT_PAGE)
      // The next page is delivered through listData, not through this call.
      postsRepository.nextPage()
      // Keep a single loading placeholder at the end of the list
      val items = postsList.filterNot {
        it is WallEntry.LoadingEntry
      }.toMutableList()
      items.add(WallEntry.LoadingEntry(LoadingItem()))
      setPosts(items)
    }
  }

  /**
   * Only posts already in the list are refetched; postId.toLong throws NumberFormatException for a
   * non-numeric id.
   */
  fun loadSinglePost(postId: String) {
    postsList
        .firstOrNull { it.id == postId }?.let { _ ->
      disposables.add(
          postsRepository.getSinglePost(postId.toLong())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe({
                // either calls its first lambda with the error and its second with the fetched
                // post.
                it.either({ onError(messagePipe.getMessage(), it) }, {
                  updatePost(postId, it)
                })
              }, Consumer { onError(messagePipe.getMessage(), it) }))
    }
  }
}
