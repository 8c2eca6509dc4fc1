package events

import fe.o_2
import gf.b_2

/**
 * Process-wide event bus. Every event goes to one shared publisher, and subscribers pick events by
 * class.
 */
object EventBus {
    private val publisher = b_2.K0<Any>()

    /**
     * Only events that are instances of eventType are delivered, typed as T.
     */
    fun <T> eventsOfType(eventType: Class<T>): o_2<T> {
        return publisher.h0(eventType)
    }

    fun post(event: Any) {
        publisher.d(event)
    }
}
