/*
 * Broadcasts in-app events through one shared subject that does not replay earlier events to new
 * subscribers.
 */
package uk.co.valroro.disciple.core.kernel.eventbus

import io.reactivex.subjects.PublishSubject

class DiscipleEventBus {
    val event: PublishSubject<InAppEvent> = PublishSubject.create()

    fun postEvent(inAppEvent: InAppEvent) {
        event.onNext(inAppEvent)
    }
}
