/*
 * Adapts a PubNub client to MessagingService2 and exposes its callbacks as Rx streams. Publish,
 * hereNow, subscribe, unsubscribe and channel-list calls first run ensureInitialized, which builds
 * the client through the factory on first need and attaches the one shared subscribeListener. That
 * listener turns subscribe and unsubscribe statuses into one channel name per affected channel on
 * the connected and disconnected subjects, and each message into a channel/text pair on
 * messageSubject. Other event kinds are only logged. hereNow gives each call its own
 * ReplaySubject, which the static onHereNowResult fills with an error or an occupancy.
 * reinitService replaces the client but keeps the same subjects, so existing Rx subscribers stay
 * attached.
 */
package app.messaging

import android.content.Context
import com.google.gson.Gson
import com.pubnub.api.PubNub
import com.pubnub.api.PubNubException
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNOperationType
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult
import com.pubnub.api.models.consumer.presence.PNHereNowResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toBasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.service.messaging.MessagingService2

class PubNubMessagingService(
    private val context: Context,
    private val gson: Gson,
    private val pubnubFactory: PubNubFactory
) : MessagingService2 {
    companion object {
        /**
         * Only logs the result. The status is not examined, so a failed publish is not reported to
         * the caller of publish.
         */
        fun onPublishResult(result: PNPublishResult?, status: PNStatus) {
            Timber.d("Publish: $result")
        }

        /**
         * Pushes exactly one value per callback into the caller's subject: Left when the status is
         * an error, otherwise Right with the occupancy for the requested channel. It takes the
         * service instance only to reach the private pubNubExceptionToError.
         */
        fun onHereNowResult(
            channel: String,
            subject: ReplaySubject<Either<BasicError, Int>>,
            service: PubNubMessagingService,
            result: PNHereNowResult?,
            status: PNStatus
        ) {
            Timber.d(result.toString() + " --- " + status)
            Timber.d("Occupancy $channel - ${result?.channels?.get(channel)?.occupancy}")

            if (status.isError) {
                val data = status.errorData?.information
                val throwable = status.errorData?.throwable
                // The error sources are checked in order: the status's information text with code
                // -1, then its throwable, then a fixed fallback message.
                when {
                    data != null -> {
                        subject.onNext(
                            Either.Left(
                                BasicError(
                                    -1,
                                    data
                                )
                            )
                        )
                    }
                    throwable != null -> {
                        when (throwable) {
                            is PubNubException -> subject.onNext(
                                Either.Left(
                                    service.pubNubExceptionToError(
                                        throwable
                                    )
                                )
                            )
                            else -> subject.onNext(throwable.toEitherBasicError())
                        }
                    }
                    else -> {
                        subject.onNext(
                            Either.Left(
                                BasicError(
                                    -1,
                                    "Unknown error while checking occupancy"
                                )
                            )
                        )
                    }
                }
            } else {
                // A null result, or a channels map without this channel, gives 0. For example,
                // asking about "room1" when the map lacks "room1" emits Right(0), not an error.
                val occupancy = result?.channels?.get(channel)?.occupancy ?: 0
                subject.onNext(Either.Right(occupancy))
            }
        }
    }

    /**
     * Prefers the structured pubnubError, keeping its code, then the bare errormsg with code -1,
     * then the generic Throwable conversion.
     */
    private fun pubNubExceptionToError(
        e: PubNubException
    ): BasicError {
        return when {

            e.pubnubError != null -> BasicError(
                e.pubnubError.errorCode,
                "PubNub Error ${e.pubnubError.errorCode} : ${e.pubnubError.message}"
            )

            e.errormsg != null -> BasicError(
                -1,
                e.errormsg
            )

            else -> e.toBasicError()
        }
    }

    /**
     * Holds the current client. It is null before first use and again for the moment between
     * teardown and rebuild in reinitService.
     */
    private val pubnubRef = AtomicReference<PubNub?>(null)
    /**
     * These subjects outlive any one client. As PublishSubjects, they deliver only events that
     * occur after a subscriber attaches, with no replay.
     */
    private val messageSubject: PublishSubject<Pair<String, String>> = PublishSubject.create()
    private val connectedSubject: PublishSubject<String> = PublishSubject.create()
    private val disconnectedSubject: PublishSubject<String> = PublishSubject.create()

    /**
     * Returns the same hot subject on every call, so subscribing twice means receiving each event
     * twice.
     */
    override fun onConnected(): Observable<String> = connectedSubject

    override fun onDisconnected(): Observable<String> = disconnectedSubject

    override fun onMessage(): Observable<Pair<String, String>> = messageSubject

    override fun hereNow(channel: String): Observable<Either<BasicError, Int>> {
        Timber.d(channel)
        // A new ReplaySubject per call keeps concurrent hereNow requests for different channels
        // from mixing their results.
        val subject: ReplaySubject<Either<BasicError, Int>> = ReplaySubject.create()
        ensureInitialized()
        val pubnub = pubnubRef.get()
        if (pubnub != null) {
            pubnub.hereNow()
                .channels(listOf(channel))
                .async { result, status -> onHereNowResult(channel, subject, this, result, status) }
        }
        // The PubNub request starts before the subject is returned; the subject replays a callback
        // that fires before anyone subscribes. subscribeOn has no effect on that request.
        return subject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * A single instance is kept in a field so that reinitService can pass the same object to
     * removeListener.
     */
    private val subscribeListener = object : SubscribeCallback() {
        override fun status(pubnub: PubNub, pnStatus: PNStatus) {
            // Only subscribe and unsubscribe operations produce events. A status affecting
            // channels ["a", "b"] emits "a" and then "b" separately.
            when (pnStatus.operation) {

                PNOperationType.PNUnsubscribeOperation -> {
                    Timber.d("UNSUBSCRIBED from: ${pnStatus.affectedChannels}")
                    pnStatus.affectedChannels?.forEach {
                        disconnectedSubject.onNext(it)
                    }
                }
                PNOperationType.PNSubscribeOperation -> {
                    Timber.d("SUBSCRIBED to: ${pnStatus.affectedChannels}")
                    pnStatus.affectedChannels?.forEach {
                        connectedSubject.onNext(it)
                    }
                }
                else -> Timber.d("UNSUPPORTED: ${pnStatus.operation}")
            }
        }

        override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
            Timber.d("message ${pnMessageResult.channel}")
            // The payload is sent on as its toString text, so subscribers must parse it
            // themselves.
            messageSubject.onNext(Pair(pnMessageResult.channel, pnMessageResult.message.toString()))
        }

        // Presence, signal, metadata, file and message-action events are logged only. In
        // particular, presence occupancy does not feed hereNow.
        override fun presence(pubnub: PubNub, pnPresenceEventResult: PNPresenceEventResult) {
            Timber.d("presence ${pnPresenceEventResult.channel} - ${pnPresenceEventResult.occupancy}")
        }

        override fun signal(pubnub: PubNub, pnSignalResult: PNSignalResult) {
            Timber.d("Signal $pnSignalResult")
        }

        override fun uuid(pubnub: PubNub, pnUUIDMetadataResult: PNUUIDMetadataResult) {
            Timber.d("pnUUIDMetadataResult $pnUUIDMetadataResult")
        }

        override fun channel(pubnub: PubNub, pnChannelMetadataResult: PNChannelMetadataResult) {
            Timber.d("pnChannelMetadataResult $pnChannelMetadataResult")
        }

        override fun membership(pubnub: PubNub, pnMembershipResult: PNMembershipResult) {
            Timber.d("pnMembershipResult $pnMembershipResult")
        }

        override fun file(pubnub: PubNub, pnFileEventResult: PNFileEventResult) {
            Timber.d( "pnFileEventResult $pnFileEventResult")
        }

        override fun messageAction(pubnub: PubNub, pnMessageActionResult: PNMessageActionResult) {
            Timber.d("messageAction $pnMessageActionResult")
        }


    }

    /**
     * Fire-and-forget: the result arrives asynchronously in onPublishResult and nothing is
     * returned to the caller.
     */
    override fun publish(channel: String, message: Any) {
        ensureInitialized()
        val pubnub = pubnubRef.get()
        if (pubnub != null) {
            Timber.d("publish messages channel=$channel message=$message")
            pubnub.publish()
                .channel(channel)
                .message(message)
                .async { result, status -> onPublishResult(result, status) }
        }
    }

    /**
     * The client is stored before the listener is added. Because the listener is attached only
     * when a new client is created, each client gets it exactly once.
     */
    private fun ensureInitialized() {
        if (pubnubRef.get() == null) {
            Timber.d("PUBNUB NOT INITIALIZED !")
            val pubnub = pubnubFactory.create()
            pubnubRef.set(pubnub)
            Timber.d("Adding pubnub subscriber pubnub=$pubnubRef $subscribeListener")
            pubnub.addListener(subscribeListener)
            Timber.d("pubnub subscriber added")
        }
    }

    override fun reinitService() {
        Timber.d("REINIT service")
        // The channel list must be read before teardown, because the old client is unsubscribed
        // and destroyed below. If no client exists yet, this call creates one first.
        val channels = subscribedChannelNames()

        pubnubRef.get()?.let {
            // Removing the listener stops the old client from pushing duplicate events into the
            // shared subjects; the old client is then unsubscribed and destroyed.
            it.removeListener(subscribeListener)
            it.unsubscribeAll()
            it.destroy()
        }
        // Clearing the reference is what makes the following ensureInitialized build a fresh
        // client from the factory instead of reusing the destroyed one.
        pubnubRef.set(null)
        // SERVICE NOT INITIALIZED ANYMORE !!!
        ensureInitialized()
        // SERVICE INITIALIZED AGAIN
        pubnubRef.get()?.let {
            // Resubscribes one channel per request, with presence, as subscribeToChannel does. For
            // example, a saved list ["a", "b"] issues two subscribe calls on the new client.
            channels.forEach { channel ->
                it.subscribe()
                    .channels(listOf(channel))
                    .withPresence()
                    .execute()
            }
        }
    }

    override fun subscribeToChannel(
        channel: String
    ) {
        ensureInitialized()
        pubnubRef.get()?.let {
            Timber.d("messaging service subscribe to channel=$channel")
            // Skips channels the client already lists, so repeated calls for "a" send only one
            // subscribe. The return exits subscribeToChannel itself, not just the let block.
            if (it.subscribedChannels.contains(channel)) return
            it.subscribe()
                .channels(listOf(channel))
                .withPresence()
                .execute()
        }
    }

    override fun subscribedChannelNames(): List<String> {
        ensureInitialized()
        val pubnub = pubnubRef.get()
        // Returns the current client's list of subscribed channels. Falls back to an empty list if
        // the reference is null.
        return pubnub?.subscribedChannels ?: emptyList()
    }

    override fun unsubscribeFromChannel(channel: String) {
        ensureInitialized()
        pubnubRef.get()?.let {
            // Unsubscribing from a channel that is not in the client's list is a no-op.
            // Disconnected events come later through subscribeListener, not from this call.
            if (!it.subscribedChannels.contains(channel)) return
            Timber.d("messaging service unsubscribe from channel=$channel")
            it.unsubscribe()
                .channels(listOf(channel))
                .execute()
        }
    }
}
