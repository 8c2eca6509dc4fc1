/*
 * Keeps a tab's screen subscribed to the re-select event only between onScreenShown and
 * onScreenHidden, and calls onRefresh on the main thread for each event; an error goes to
 * captureException and ends the subscription until the next show.
 */
package screen

import events.EventBus
import events.EventBusHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.disciple.core.kernel.logger.captureException

/**
 * A screen of a bottom tab that refreshes when its tab is selected again (the main screen posts
 * [EventBusHolder] then), for as long as it is shown.
 */
interface Refreshable {

    var refreshSubscription: Disposable?

    fun onRefresh()

    fun onScreenShown() {
        // Disposing first means two onScreenShown calls in a row still leave a single
        // subscription, so onRefresh runs once per event rather than twice.
        refreshSubscription?.dispose()
        refreshSubscription = EventBus.eventsOfType(EventBusHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { captureException(Refreshable::class, it, "Refreshable#onScreenShown") },
                onNext = { onRefresh() }
            )
    }

    fun onScreenHidden() {
        refreshSubscription?.dispose()
        refreshSubscription = null
    }
}
