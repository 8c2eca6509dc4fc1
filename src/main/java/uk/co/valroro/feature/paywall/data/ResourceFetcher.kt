/*
 * Shares the result of one origin call among callers who ask within a throttle window. Each invoke
 * subscribes to resultSubject and, at subscription, pushes a new id into idSubject. The pipeline
 * built in init throttles these ids and runs origin for each one that passes. It wraps the outcome
 * as a Result and publishes it to resultSubject, where waiting callers take one Result and unwrap
 * it. The pipeline is subscribed once, at construction, and its handle is kept in disposable.
 */
package uk.co.valroro.feature.paywall.data

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Routes every call through one request stream: each subscription emits a fresh request id,
 * the origin is run for it and its result is passed on to the callers waiting for a result.
 */
class ResourceFetcher<T>(
    private val origin: () -> Single<T>,
    timeout: Long,
    timeUnit: TimeUnit
) : () -> Single<T> {

    private val idSubject = PublishSubject.create<String>()

    private val resultSubject = BehaviorSubject.create<Result<T>>()

    private var disposable = Disposables.disposed()

    init {
        // throttleFirst passes one id per timeout window and drops the others, so their callers
        // receive whatever Result is published next. switchMapSingle cancels a running origin call
        // when a newer id gets through. Origin failures become Result.failure, so they reach
        // callers without ending the stream.
        val requests = idSubject
            .doOnNext { RequestLogger.logRequest(it) }
            .throttleFirst(timeout, timeUnit)
            .doOnNext { ResponseLogger.logReceived(it) }
            .switchMapSingle { id ->
                origin()
                    .doOnSubscribe { Timber.d("Executing operation for resource id=$id") }
                    .doOnSuccess { Timber.d("Succeed to execute operation for resource id=$id") }
                    .doOnError { Timber.d("Failed to execute operation for resource id=$id") }
                    .map { ResultWrapper.wrap(it) }
                    .onErrorResumeNext { it: Throwable -> ErrorToSingle.toSingle(it) }
                    .doOnSuccess { resultSubject.onNext(it) }
                    .map { id }
            }
            .doOnError { RequestErrorLogger.log(it) }
            .onErrorResumeNext { _: Throwable -> Observable.just(generateID()) }

        // The lambda fills subscribeBy's first parameter, which is the error handler, and emitted
        // ids are ignored. Errors outside origin are first replaced upstream by one generated id,
        // after which the stream completes.
        disposable = requests
            .subscribeBy({
                RecoveryErrorLogger.log(it)
            })
    }

    /**
     * Adding a random UUID keeps ids distinct even when two are made in the same millisecond.
     */
    fun generateID() = System.currentTimeMillis().toString() + " " + UUID.randomUUID()

    override fun invoke(): Single<T> {
        Timber.d("Was called $this")
        // Because resultSubject is a BehaviorSubject, take(1) accepts the first Result it sees.
        // After any earlier fetch has finished, this can be the stored Result replayed at
        // subscription rather than the one for the id pushed here.
        return resultSubject
            .doOnSubscribe { idSubject.onNext(generateID()) }
            .take(1L)
            .firstOrError()
            .flatMap { ResultUnwrapper.unwrap(it) }
            .doOnError { MulticastErrorLogger.log(it) }
    }

    private object RequestErrorLogger {
        fun log(error: Throwable) {
            Timber.e(error, "Failed processing request")
        }
    }

    private object RecoveryErrorLogger {
        fun log(error: Throwable) {
            Timber.e(error, "Failed to recover")
        }
    }

    private object RequestLogger {
        fun logRequest(id: String) {
            Timber.d("Requesting resource id=$id")
        }
    }

    private object ResponseLogger {
        fun logReceived(id: String) {
            Timber.d("Received resource id=$id")
        }
    }

    private object ErrorToSingle {
        fun <T> toSingle(it: Throwable): Single<Result<T>> =
            Single.just(
                Result.failure(it)
            )
    }

    private object ResultWrapper {
        fun <T> wrap(it: T) =
            Result.success(it)
    }

    private object MulticastErrorLogger {
        fun log(error: Throwable) {
            Timber.e(error, "Multicasting yields error")
        }
    }

    /**
     * Turns a stored failure back into Single.error, so callers get the origin's exception instead
     * of a Result.
     */
    private object ResultUnwrapper {
        fun <T> unwrap(result: Result<T>): Single<T> =
            when (val e = result.exceptionOrNull()) {
                null -> Single.just(result.getOrThrow())
                else -> Single.error(e)
            }
    }
}
