/*
 * Builds the horizontal group strip for a feed and routes taps on it. On construction it
 * subscribes to the repository's group-list stream on an IO thread and observes on the main
 * thread. Each emission stores the list and, only when the feed's group is a onefeed, posts a
 * HorizontalGroupListEntry to viewState. It then starts a load of all groups. A tap on a group
 * either emits its key on immersiveGroupKeySubject or pushes it into the feed controller's text
 * stream, while a footer tap emits on searchSubject. Nothing here clears disposables, which is
 * public for its owner to clear.
 */
package app.feed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.feed.wall.WallEntry
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import horizontalgroup.HorizontalGroupWidgetVM
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import injection.ServiceLocator
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.widgets.wall.group.GroupListViewModel
import uk.co.valroro.widgets.wall.group.HasScheduledPosts
import uk.co.valroro.widgets.wall.group.HorizontalGroupListener
import wall.WallFeedController
import kotlin.LazyThreadSafetyMode.NONE

class GroupFeedViewModel(
    application: Application,
    private val feedController: WallFeedController,
    private val group: Group?
) {

    /**
     * Resolved on first access without synchronisation. Since init uses it, the lookup happens
     * during construction on the constructing thread.
     */
    private val dependencies: GroupFeedDependencies by lazy(NONE) {
        ServiceLocator.get(application, GroupFeedDependencies::class.java)
    }

    val disposables = CompositeDisposable()
    /**
     * Replaced wholesale by each emission, so it always holds the latest list rather than an
     * accumulation.
     */
    private var groupsList: List<GroupListEntry> = emptyList()

    /**
     * Stays without a value when the group is null or not a onefeed, because only that case posts
     * an entry.
     */
    val viewState: MutableLiveData<WallEntry> = MutableLiveData()

    val immersiveGroupKeySubject = PublishSubject.create<String>()
    val searchSubject = PublishSubject.create<String>()
    val refreshSubject = PublishSubject.create<Unit>()

    /**
     * Shared by every GroupListViewModel built in init, so all strip taps land in this view model.
     */
    private val listener = object : HorizontalGroupListener {

        override fun onGroupClicked(groupModel: GroupListViewModel, item: HorizontalGroupWidgetVM) {
            // If the tapped item's entry LiveData has no value yet, the tap is ignored.
            item.entry.value?.let {
                handleEntry(it)
            }
        }

        override fun onSchedulePostsClicked() {
            // Only signals a refresh; whoever subscribes to refreshSubject decides what to reload.
            refreshSubject.onNext(Unit)
        }
    }

    init {
        val groupsObservable = dependencies.groupsRepository
            .groupsListSubject()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // This subscription is made before loadAllGroups at the end of init, so results of that
        // load reach it even if the stream does not replay past values.
        disposables.add(groupsObservable.subscribeBy(onNext = {
            groupsList = it.list

            if (group?.onefeed == true) {
                // A new strip model is built for every emission and is given this class's
                // disposables, so its subscriptions are cleared together with these.
                val horizontalGroupListModel = GroupListViewModel(
                    groupsList,
                    listener,
                    dependencies.scheduledPosts,
                    disposables
                )

                viewState.value = WallEntry.HorizontalGroupListEntry(horizontalGroupListModel)
            }
        }, onError = ListErrorHandler))

        // The returned Disposable joins the same container, so clearing it also cancels an
        // in-flight load.
        disposables.add(dependencies.groupsRepository.loadAllGroups())
    }

    private fun handleEntry(entry: GroupListEntry) {
        when (entry) {
            is GroupListEntry.GroupItem -> {
                // A group item with a null key is ignored completely: no routing and no unread
                // reset.
                entry.group.key?.let { key ->
                    if (entry.group.layout == LayoutType.IMMERSIVE) {
                        immersiveGroupKeySubject.onNext(key)
                    } else {
                        feedController.getTextStream().accept(key)
                    }
                    // The unread count is reset after routing, on every tap of a keyed group.
                    dependencies.notificationsRepository.resetUnreadPostCountsForWall(entry.group.key ?: "")
                }
            }
            is GroupListEntry.GroupFooter -> {
                // Subscribers only need the signal to open search; the string content is fixed.
                searchSubject.onNext("OPEN SEARCH")
            }
        }
    }

    /**
     * Does nothing unless the group is a onefeed. Each call adds one more disposable, and new data
     * arrives through the subscription made in init.
     */
    fun reloadAllGroups() {
        if (group?.onefeed == true) {
            disposables.add(dependencies.groupsRepository.loadAllGroups())
        }
    }

    /**
     * A single stateless handler that logs the error and reports it tagged with the stream's name.
     * Once onError runs, that subscription ends, so the strip stops updating.
     */
    private object ListErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            Timber.d(error)
            GroupFeedViewModel::class.captureException(error, "groupsRepository.groupsListSubject()")
        }
    }

    /**
     * Looked up through ServiceLocator on first use.
     */
    interface GroupFeedDependencies {
        val groupsRepository: GroupsRepository
        val scheduledPosts: HasScheduledPosts
        val notificationsRepository: AccountNotificationsRepository
    }
}
