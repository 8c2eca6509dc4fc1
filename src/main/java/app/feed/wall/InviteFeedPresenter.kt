/*
 * Shows an invite feed widget and reports its impression to the invite tracker the first time a
 * bound visible-event relay emits. Widget tracking follows the start/stop lifecycle. onStop drops
 * the relay subscription, so bindVisibleEvent must be called again after a restart to keep
 * listening, while the seen flag survives the restart.
 */
package app.feed.wall

import io.reactivex.disposables.Disposable
import invite.InviteFeedWidget
import relay.ActionRelay
import uk.co.valroro.feature.analytics.InviteTracker
import widgetlist.WidgetPresenter

class InviteFeedPresenter(private val widget: InviteFeedWidget, private val inviteTracker: InviteTracker) : WidgetPresenter(WidgetViewHolder(widget)) {

    object InviteFeedErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            error.printStackTrace()
        }
    }

    private var visibleEvent: ActionRelay<String>? = null
    private var disposable: Disposable? = null
    private var seenReported: Boolean = false

    override fun onStart() {
        super.onStart()
        widget.startTracking()
    }

    override fun onStop() {
        super.onStop()
        widget.stopTracking()
        disposable?.dispose()
        disposable = null
    }

    fun bindVisibleEvent(visibleEvent: ActionRelay<String>) {
        // Disposing first keeps a rebind from leaving an older relay subscribed.
        disposable?.dispose()
        this.visibleEvent = visibleEvent
        disposable = visibleEvent.subscribe(::reportSeenFromEvent, InviteFeedErrorLogger)
    }

    /**
     * Any emitted id counts; it is not compared with this widget.
     */
    private fun reportSeenFromEvent(entityId: String) = reportSeenOnActivityFeed()

    // Reports the impression only once per presenter
    private fun reportSeenOnActivityFeed() {
        if (!seenReported) {
            inviteTracker.seenOnActivityFeed()
            seenReported = true
        }
    }
}
