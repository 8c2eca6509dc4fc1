/*
 * Relays posted objects to subscribers filtered by class; as a PublishSubject, it replays nothing
 * to late subscribers.
 */
package events

import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable

object EventBus {
    private val publisher = PublishSubject.create<Any>()

    fun <T> eventsOfType(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }

    fun post(event: Any) {
        publisher.onNext(event)
    }
}
