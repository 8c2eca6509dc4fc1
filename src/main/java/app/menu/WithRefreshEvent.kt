/*
 * Lets a screen reload on each EventBusHolder event from the EventBus. subscribeToRefreshEvent
 * stores a subscription that calls onRefresh for each event and reports stream errors through
 * captureException. unsubscribeFromRefreshEvent disposes the subscription and stores null.
 * Implementers hold the subscription through the getter and setter.
 */
package app.menu

import events.EventBus
import events.EventBusHolder
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.disciple.core.kernel.logger.captureException

interface WithRefreshEvent {

    fun setRefreshSubscription(subscription: Disposable?)
    fun onRefresh()
    fun getRefreshSubscription(): Disposable?

    fun subscribeToRefreshEvent() {
        // Each call overwrites the stored subscription and does not dispose a previous one.
        setRefreshSubscription(EventBus
            .eventsOfType(EventBusHolder::class.java)
            .subscribeBy(
                onError = {
                    captureException(WithRefreshEvent::class, it, "WithRefreshEvent#subscribeToRefreshEvent")
                },
                onNext = {
                    onRefresh()
                }))
    }

    fun unsubscribeFromRefreshEvent() {
        getRefreshSubscription()?.dispose()
        setRefreshSubscription(null)
    }
}
