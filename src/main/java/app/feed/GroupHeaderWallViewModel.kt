/*
 * Publishes a membership requests wall entry built from a pending count into stateLiveData, and
 * turns any action on that entry into a Unit emission on refreshSubject for observers to reload.
 */
package app.feed

import androidx.lifecycle.MutableLiveData
import app.feed.wall.WallEntry
import io.reactivex.subjects.PublishSubject
import membership.requests.ActionListener
import membership.requests.RequestsViewModel

class GroupHeaderWallViewModel {

    private val headerListener: ActionListener

    val refreshSubject: PublishSubject<Unit>
    val stateLiveData: MutableLiveData<WallEntry>

    init {
        // Assigned before refreshSubject, which is safe because the subject is only read when
        // onAction runs, after init has finished.
        headerListener = object : ActionListener {
            override fun onAction(groupHeaderWallWidgetVM: RequestsViewModel) {
                refreshSubject.onNext(Unit)
            }
        }
        refreshSubject = PublishSubject.create()
        stateLiveData = MutableLiveData<WallEntry>()
    }

    fun showHeader(pendingRequestsCount: Int) {
        // The same listener instance is shared by every entry this view model creates.
        val viewModel = RequestsViewModel(listener = headerListener, count = pendingRequestsCount)
        stateLiveData.value = WallEntry.RequestMembershipWallEntry(viewModel)
    }
}
