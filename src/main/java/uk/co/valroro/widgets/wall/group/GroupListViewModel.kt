/*
 * Holds the state of the horizontal group strip: the entries given at construction, exposed
 * through groups, and whether the scheduled-posts entry shows. Construction starts a
 * HasScheduledPosts check at once, and its subscription joins the supplied CompositeDisposable,
 * whose owner controls its lifetime. Clicks are forwarded to the optional listener, with this
 * model attached for group clicks. The view writes and reads savedLayoutState to keep the scroll
 * position.
 */
package uk.co.valroro.widgets.wall.group

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import horizontalgroup.HorizontalGroupWidgetVM
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

class GroupListViewModel(
        loadedGroups: List<GroupListEntry>,
        var listener: HorizontalGroupListener?,
        private val hasScheduledPosts: HasScheduledPosts,
        private val compositeDisposable: CompositeDisposable
) : WithEntityId {

    private val groupEntries = mutableListOf<GroupListEntry>()
    private val groupsLiveData = MutableLiveData<List<GroupListEntry>>()
    private val scheduledPostsLiveData = MutableLiveData<Boolean>()

    var savedLayoutState: Parcelable? = null

    init {
        groupEntries.addAll(loadedGroups)
        groupsLiveData.value = groupEntries

        loadScheduledPosts()
    }

    override val id: String = "ONE_FEED"

    val groups: MutableLiveData<List<GroupListEntry>>
        get() {
            return groupsLiveData
        }

    val scheduledPostsVisible: MutableLiveData<Boolean>
        get() {
            return scheduledPostsLiveData
        }

    fun onGroupClicked(item: HorizontalGroupWidgetVM) {
        listener?.onGroupClicked(this, item)
    }

    fun onSchedulePostsClicked() {
        listener?.onSchedulePostsClicked()
    }

    fun loadScheduledPosts() {
        hasScheduledPosts.checkScheduledPosts()
                .subscribeBy(
                        { error ->
                            Timber.e(error, "Failed to load list of scheduled posts")
                            // A failed check hides the entry instead of leaving the value unset.
                            // postValue is used because the result can arrive off the main thread,
                            // since the request subscribes on the io scheduler.
                            scheduledPostsVisible.postValue(false)
                        },
                        { result ->
                            scheduledPostsVisible.postValue(result)
                        })
                .addTo(compositeDisposable)
    }

}
