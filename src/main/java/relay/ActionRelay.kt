/*
 * Wraps a PublishRelay behind a private constructor, so create() is the only way to get one. Every
 * call is handed to the inner relay.
 */
package relay

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observer

/**
 * A relay of one-off actions: each accepted value goes only to the observers subscribed at that
 * moment, and it never terminates.
 */
class ActionRelay<T : Any> private constructor(private val relay: PublishRelay<T>) : Relay<T>() {

    override fun accept(value: T) = relay.accept(value)

    override fun hasObservers(): Boolean = relay.hasObservers()

    /**
     * Observers subscribe to the inner PublishRelay, so one that joins after a value was accepted
     * does not receive it.
     */
    override fun subscribeActual(observer: Observer<in T>) = relay.subscribe(observer)

    companion object {
        // Lets Java call ActionRelay.create() without going through Companion.
        @JvmStatic
        fun <T : Any> create(): ActionRelay<T> = ActionRelay(PublishRelay.create())
    }
}
