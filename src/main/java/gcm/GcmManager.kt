/*
 * Both registration paths build one Completable. It takes the given token or fetches the messaging
 * client's current one, then sends the token with the installation id and "fcm" to GcmRepository,
 * and fails if a repository result holds an error. Subscriptions collect in one
 * CompositeDisposable, which unregister clears so that a registration still in flight is dropped
 * before the token is deleted.
 */
package gcm

import app.di.Installation
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.repository.gcm.GcmRepository

/**
 * Registers this device's push token with the backend under the installation id, the id the
 * session logout later names so the backend drops the token again.
 */
class GcmManager(
    private val installation: Installation,
    private val gcmRepository: GcmRepository
) {

    interface Callback {
        fun onError()
        fun onSuccess()
    }

    /**
     * unregister clears this rather than disposing it, so the manager can still add registrations
     * after an unregister.
     */
    private val registrations = CompositeDisposable()

    /**
     * Registers the given token, or the messaging client's current one when none is given; a
     * failure is only logged.
     */
    fun register(token: String?) {
        registration(token)
            .subscribeBy(onError = { Timber.w(it, "Push token registration failed") })
            .addTo(registrations)
    }

    /**
     * Registers the current token and reports the outcome on the main thread.
     */
    fun registerDevice(callback: Callback) {
        registration(null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Timber.w(it, "Push token registration failed")
                    callback.onError()
                },
                onComplete = { callback.onSuccess() }
            )
            .addTo(registrations)
    }

    /**
     * Drops pending registrations and this device's token, so the next user gets a new one.
     */
    fun unregister() {
        registrations.clear()
        FirebaseMessaging.getInstance().deleteToken()
    }

    /**
     * For example, register("abc") skips the client lookup, while register(null) waits on
     * getToken(). Each repository emission is unwrapped with getOrThrow, so an error value becomes
     * onError. The values are then dropped, and only completion or failure remains.
     */
    private fun registration(token: String?): Completable =
        (token?.let { Single.just(it) } ?: currentToken())
            .flatMapObservable { gcmRepository.registerForPush(installation.getInstallationId(), DISTRIBUTION, it) }
            .flatMap { Observable.fromCallable { it.getOrThrow() } }
            .ignoreElements()

    /**
     * Bridges the messaging client's token Task into a Single: a success emits the token and a
     * failure emits the exception.
     */
    private fun currentToken(): Single<String> = Single.create { emitter ->
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener { emitter.onSuccess(it) }
            .addOnFailureListener { emitter.onError(it) }
    }

    private companion object {
        /** The push service the token belongs to. */
        const val DISTRIBUTION = "fcm"
    }
}
