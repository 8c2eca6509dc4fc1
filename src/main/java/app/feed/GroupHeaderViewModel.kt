/*
 * Drives the action bar state for a group feed through stateLiveData, which starts from the
 * default ActionBarSettings and is replaced by whichever show or update method was called last.
 * Hashtag groups get a titled bar whose follow mode is filled in later from the followed hashtags
 * stream. Other groups get an image header built from the Group's fields. The hashtag repository
 * comes lazily from a Hilt entry point on first use. Subscriptions are collected in disposables,
 * so clearDisposables should be called when the header goes away to stop pending follow-state
 * updates.
 */
package app.feed

import actionbar.ActionBarSettings
import actionbar.FollowState
import android.app.Application
import app.ui.window.toMutableLiveData
import dagger.hilt.android.EntryPointAccessors
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import java.util.concurrent.Callable

class GroupHeaderViewModel(
    private val application: Application,
    val groupKey: String,
    private val showOnefeedToggle: Boolean,
    private val leftIconMode: LeftIconMode?
) {
    private val disposables = CompositeDisposable()
    /**
     * LazyThreadSafetyMode.NONE gives no locking, so the first getComponent call and any later
     * ones are expected on the same thread.
     */
    private val repository = lazy(LazyThreadSafetyMode.NONE) { EntryPointAccessors.fromApplication(application, HeaderDependencies::class.java) }

    val stateLiveData = ActionBarSettings.createDefault(false).toMutableLiveData()

    interface HeaderDependencies {
        val hashtagsRepository: HashtagsRepository
    }

    internal fun getComponent(): HeaderDependencies {
        return repository.value
    }

    fun clearDisposables() {
        // clear disposes every pending subscription but leaves the composite usable, so
        // loadFollowingState can still be called afterwards.
        disposables.clear()
    }

    fun updateGroupState(group: Group) {
        // For a hashtag group the passed group is not read; the title is the key itself, and the
        // follow mode arrives asynchronously from loadFollowingState.
        if (Group.isHashTagGroup(groupKey)) {
            stateLiveData.value = ActionBarSettings.TitledMode(groupKey)

            loadFollowingState()
        } else {
            // Example: canShowGroupInfo() true and onefeed false shows the info icon; with onefeed
            // true the icon is hidden but tryImageFirst becomes true even when showOnefeedToggle
            // is false.
            val settings = ActionBarSettings.ImageHeader(
                title = group.name,
                showInfoIcon = (group.canShowGroupInfo() && !group.onefeed),
                leftIconMode = leftIconMode ?: LeftIconMode.NONE,
                tryImageFirst = showOnefeedToggle || group.onefeed
            )

            stateLiveData.value = settings
        }
    }

    fun showGroupName(displayName: String) {
        stateLiveData.value = ActionBarSettings.Plain(displayName)
    }

    fun showPlaceholder(isNotificationSelected: Boolean) {
        // The left icon mode is only overridden when one was passed in; otherwise ProfileSettings
        // keeps its own value.
        stateLiveData.value = ActionBarSettings.ProfileSettings(application, isNotificationSelected).apply {
            this@GroupHeaderViewModel.leftIconMode?.let { leftIconMode = it }
        }
    }

    fun showScheduledPosts() {
        stateLiveData.value = ActionBarSettings.Titled(application.getString(R.string.scheduled_posts))
    }

    internal fun loadFollowingState() {
        // Each emission is an Either that ToHashtagsObservable unwraps; a failure in getOrThrow
        // becomes a stream error, so the bar falls back to mode NONE instead of throwing.
        val disposable = getComponent().hashtagsRepository.getFollowedHashtags()
                .flatMap { ToHashtagsObservable(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Timber.e(it, "setFollowingHashtagState")
                            stateLiveData.value = ActionBarSettings.TitledMode(title = groupKey, mode = FollowState.FollowMode.NONE)
                        },
                        onNext = { hashTags ->
                            if (Group.isHashTagGroup(groupKey)) {
                                // Matching compares the exact text with the key, so a followed
                                // hashtag shows UNFOLLOW and any other shows FOLLOW.
                                val isFollowingHashtag = hashTags.any { it.text == groupKey }
                                stateLiveData.value = ActionBarSettings.TitledMode(
                                        title = groupKey,
                                        mode = if (isFollowingHashtag)
                                            FollowState.FollowMode.UNFOLLOW else FollowState.FollowMode.FOLLOW
                                )
                            }
                        }
                )

        disposables.add(disposable)
    }

    private object ToHashtagsObservable : Function1<Either<BasicError, List<HashtagItem>>, ObservableSource<out List<HashtagItem>>> {
        override fun invoke(p1: Either<BasicError, List<HashtagItem>>): ObservableSource<out List<HashtagItem>> {
            // fromCallable defers getOrThrow until subscription and emits its exception as
            // onError.
            return Observable.fromCallable(EitherCallable(p1))
        }

        private class EitherCallable(val either: Either<BasicError, List<HashtagItem>>) : Callable<List<HashtagItem>> {
            override fun call(): List<HashtagItem> {
                return either.getOrThrow()
            }
        }
    }
}
