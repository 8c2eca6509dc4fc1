/*
 * Turns a query into a link-preview subscription: subscribeToChannel normalizes the URL, derives a
 * channel name from its MD5 hash, subscribes to it, and feeds incoming messages to
 * onPubnubMessage. A matching message is parsed into a CardPreviewResponse, emitted to
 * onCardLoaded observers, and ends the subscription through unsubscribe. getLinkPreview separately
 * calls the rallavik service. subscribedChannelName and bag are the state these calls share.
 */
package uk.co.valroro.disciple.core.repository.rallavik

import android.util.Patterns
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable
import com.google.gson.Gson
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import uk.co.valroro.disciple.core.service.rallavik.RallavikService
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class PreviewCardRepository(
    private val gson: Gson,
    private val appRepository: AppRepository,
    private val messagingService: MessagingService2,
    private val rallavikService: RallavikService
) {
    private var subscribedChannelName: String? = null
    /**
     * Holds the onMessage listeners; unsubscribe disposes it and then replaces it, because a
     * disposed CompositeDisposable disposes anything added to it later.
     */
    private var bag: CompositeDisposable = CompositeDisposable()

    /**
     * A PublishSubject replays nothing, so observers must subscribe to onCardLoaded before the
     * card message arrives.
     */
    private val cardLoadedSubject = PublishSubject.create<CardPreviewResponse>()

    private companion object {
        const val HTTP_PROTOCOL = "http://"
        const val HTTPS_PROTOCOL = "https://"
    }

    /**
     * Emits Right(url) for any value from the service, ignoring its content; errors are converted
     * by toEitherBasicError instead of ending the stream.
     */
    fun getLinkPreview(url: String): Observable<Either<BasicError, String>> =
        rallavikService.getLinkPreview(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map<Either<BasicError, String>> { Either.Right(url) }
            .onErrorReturn { it.toEitherBasicError() }

    fun onCardLoaded(): Observable<CardPreviewResponse> = this.cardLoadedSubject

    /**
     * Ignores other channels; on a match, it parses the message JSON into a CardPreviewResponse,
     * emits it and unsubscribes, so each subscription delivers one card.
     */
    fun onPubnubMessage(channel: String, msg: String) {
        Timber.d("preview 2 on message $channel $msg")
        if(channel==subscribedChannelName){
            val card = gson.fromJson(msg, CardPreviewResponse::class.java)
            cardLoadedSubject.onNext(card)
            unsubscribe()
        }
    }

    fun subscribeToChannel(requestedQuery: String): String? {
        var query = requestedQuery
        // find() accepts a URL anywhere in the text; input with no URL, or containing an email
        // address, returns null without subscribing.
        if (Patterns.WEB_URL.matcher(query).find() && !Patterns.EMAIL_ADDRESS.matcher(query).find()) {

            if (!query.toLowerCase(Locale.getDefault()).startsWith(HTTP_PROTOCOL)
                && !query.toLowerCase(Locale.getDefault()).startsWith(HTTPS_PROTOCOL)) {
                query = HTTP_PROTOCOL + query
            }

            val md5: MessageDigest?
            try {
                md5 = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                Timber.e(e, "MessageDigest.getInstance(\"MD5\")")
                return null
            }
            if (md5 == null) {
                Timber.e("Unable to generate an MD5 hash!")
                return null
            }

            md5.update(StandardCharsets.UTF_8.encode(query))
            // BigInteger(1, …) reads the digest as positive and %032x zero-pads it, so the hash is
            // always 32 lowercase hex digits.
            val md5encoded = String.format(
                    Locale.US, "%032x", BigInteger(1, md5.digest())
            )
            val pubnubPrefix = appRepository.appPubNub().pubnubPrefix
            subscribedChannelName = "${pubnubPrefix}external_link_requests.$md5encoded"
            messagingService.subscribeToChannel(subscribedChannelName!!)

            Timber.d("preview card channel subscribed $subscribedChannelName")
            messagingService.onMessage().subscribeBy(
                    onError = { captureException(PreviewCardRepository::class, it, "subscribeToChannel") },
                    onNext = { (channel, msg) ->
                        onPubnubMessage(channel, msg)
                    }
            ).addTo(bag)
            return query
        }
        return null
    }

    fun unsubscribe(){
        Timber.d("unsubscribe from preview channel")
        // Does nothing before any subscription; otherwise it leaves the channel and drops the
        // message listeners.
        subscribedChannelName?.let {
            messagingService.unsubscribeFromChannel(it)
            bag.dispose()
            bag = CompositeDisposable()
        }
    }

}
