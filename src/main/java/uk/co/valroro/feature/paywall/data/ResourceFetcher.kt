package uk.co.valroro.feature.paywall.data

import ef.j
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import je.d_2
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

    /**
     * Each new id pushed here starts one run of origin.
     */
    private val idSubject = PublishSubject.K0<String>()

    /**
     * Results travel as Result values, so a failed run reaches the waiting callers as data and is
     * rebuilt into an error by ResultUnwrapper.
     */
    private val resultSubject = BehaviorSubject.K0<Result<T>>()

    private var disposable = d_2.a()

    init {
        val requests = idSubject
            .B { RequestLogger.logRequest(it) }
            .C0(timeout, timeUnit)
            .B { ResponseLogger.logReceived(it) }
            .z0 { id ->
                origin()
                    .j { Timber.a("Executing operation for resource id=$id") }
                    .k { Timber.a("Succeed to execute operation for resource id=$id") }
                    .i { Timber.a("Failed to execute operation for resource id=$id") }
                    .u { ResultWrapper.wrap(it) }
                    .w { ErrorToSingle.toSingle(it) }
                    .k { resultSubject.d(it) }
                    .u { id }
            }
            .z { RequestErrorLogger.log(it) }
            .i0 { Observable.a0(generateID()) }

        disposable = requests
            .j({
                RecoveryErrorLogger.log(it)
            })
    }

    /**
     * Milliseconds, a space, then a random UUID, so two ids made in the same millisecond still
     * differ.
     */
    fun generateID() = System.currentTimeMillis().toString() + " " + UUID.randomUUID()

    override fun invoke(): Single<T> {
        Timber.a("Was called $this")
        // The id is pushed only after the caller is attached to resultSubject.
        return resultSubject
            .C { idSubject.d(generateID()) }
            .A0(1L)
            .K()
            .n { ResultUnwrapper.unwrap(it) }
            .i { MulticastErrorLogger.log(it) }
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
            Timber.a("Requesting resource id=$id")
        }
    }

    private object ResponseLogger {
        fun logReceived(id: String) {
            Timber.a("Received resource id=$id")
        }
    }

    private object ErrorToSingle {
        fun <T> toSingle(it: Throwable): Single<Result<T>> =
            Single.t(
                Result.failure(it)
            )
    }

    private object ResultWrapper {
        fun <T> wrap(it: T) =
            Result.success(it)
    }

    private object MulticastErrorLogger {
        fun log(error: Throwable) {
            Timber.b(error, "Multicasting yields error")
        }
    }

    private object ResultUnwrapper {
        fun <T> unwrap(result: Result<T>): Single<T> =
            when (val e = result.exceptionOrNull()) {
                // No exception means the result is a success, so getOrThrow cannot throw here.
                null -> Single.t(result.getOrThrow())
                else -> Single.l(e)
            }
    }
}
