/*
 * Declares a channel-keyed publish/subscribe client: publishing, a presence count via hereNow,
 * subscription management, and Observable streams of incoming string-pair messages and of connect
 * and disconnect events.
 */
package uk.co.valroro.disciple.core.service.messaging

import io.reactivex.Observable

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface MessagingService2 {
    fun publish(channel: String, message: Any)
    fun hereNow(channel: String): Observable<Either<BasicError, Int>>
    fun subscribeToChannel(channel: String)
    fun unsubscribeFromChannel(channel: String)
    fun subscribedChannelNames(): List<String>

    fun onMessage(): Observable<Pair<String, String>>
    fun onConnected(): Observable<String>
    fun onDisconnected(): Observable<String>

    fun reinitService()
}
