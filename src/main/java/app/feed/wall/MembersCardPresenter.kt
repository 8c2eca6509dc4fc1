/*
 * Shows a wall widget card and refreshes its images when a bound relay emits the id of the card's
 * current view model. bindVisibleEvent replaces any earlier subscription and onStop disposes it,
 * so events are handled only between a bind and the next stop.
 */
package app.feed.wall

import io.reactivex.disposables.Disposable
import relay.ActionRelay
import wall.WallWidget
import wall.WallWidgetVM
import widgetlist.WidgetPresenter

class MembersCardPresenter(private val widget: WallWidget) : WidgetPresenter(WidgetViewHolder(widget)) {

    object MembersCardErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            error.printStackTrace()
        }
    }

    private var visibleEvent: ActionRelay<String>? = null
    private var disposable: Disposable? = null

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        disposable = null
    }

    fun bindVisibleEvent(visibleEvent: ActionRelay<String>) {
        disposable?.dispose()
        this.visibleEvent = visibleEvent
        disposable = visibleEvent.subscribe(::refreshImages, MembersCardErrorLogger)
    }

    private fun refreshImages(entityId: String) {
        // The vm is read at event time, so the check follows the model bound now; a null vm never
        // equals the id and skips the refresh.
        val friendsVM = viewHolder.asWidget().vm as WallWidgetVM?

        // Refresh only when the event targets this card and it shows more than one image
        if (friendsVM?.id == entityId && friendsVM!!.getImageListVM().getMediaCount() > 1) {
            widget().refreshImages()
        }
    }

    fun widget() = widget
}
