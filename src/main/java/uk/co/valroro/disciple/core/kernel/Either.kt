/*
 * Models a result as a sealed Left (error) or Right (value), with helpers to transform and unwrap
 * it. The transforming functions run only on a Right and return a Left unchanged, so an error
 * skips all later steps. getOrThrow turns a BasicError Left into a thrown exception, and
 * flattenEither uses it to unwrap RxJava streams.
 */
package uk.co.valroro.disciple.core.kernel

import io.reactivex.Observable
import io.reactivex.Single
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * A result that is either a Left (by convention the error) or a Right (the value).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    val isLeft: Boolean get() = this is Left<L>
    val isRight: Boolean get() = this is Right<R>

    /**
     * On the JVM the getter of the isLeft property is already named isLeft, so JvmName renames
     * this function to avoid a clashing signature.
     */
    @JvmName("checkLeft") fun isLeft(): Boolean = isLeft
    @JvmName("checkRight") fun isRight(): Boolean = isRight

    /**
     * Ignores the receiver's contents and always wraps b in Right; map uses it as its wrapping
     * step.
     */
    fun <T> right(b: T): Either<L, T> = Right(b)

    fun <T> either(left: (L) -> T, right: (R) -> T): T = when (this) {
        is Left -> left(a)
        is Right -> right(b)
    }

    fun <T> switch(ifLeft: (L) -> T, ifRight: (R) -> T): T = either(ifLeft, ifRight)
}

fun Throwable.toBasicError(): BasicError = BasicError(this)

/**
 * Example: Right(2) map { it + 1 } runs fn and then right, giving Right(3), while Left(e) comes
 * back as the same Left(e).
 */
inline infix fun <T, L, R> Either<L, R>.map(noinline fn: (R) -> T): Either<L, T> =
    flatMap(fn.c(this::right))


fun <L, R> Either<L, R>.asLeft(): L?
        = if (this is Either.Left) a else null

fun <L, R> Either<L, R>.asRight(): R?
        = if (this is Either.Right) b else null


fun <T, L, R> Either<L, R>.flatMap(fn: (R) -> Either<L, T>): Either<L, T>
        = when (this) {
            is Either.Left -> this
            is Either.Right -> fn(b)
        }

fun <L, R1, R2> Either<L, R1>.mapOnSuccess(fn: (R1) -> R2): Either<L, R2> = when (this) {
    is Either.Left -> this
    is Either.Right -> Either.Right(fn(asRight()!!))
}

suspend fun <T, L, R> flatMapBlocking(either: Either<L, R>, function: suspend (R) -> Either<L, T>): Either<L, T> {
    return when (either) {
        is Either.Left -> either
        is Either.Right -> function(either.b)
    }
}

// Composes this function with [f]: the result applies this first, then [f].
fun <A, B, C> ((A) -> B).c(f: (B) -> C): (A) -> C
        = { x -> f(this(x)) }

fun <R> Either<BasicError, R>.getOrThrow(): R {
    if (this is Either.Right) return b
    if (!isLeft) throw UnsupportedOperationException("Received either of undefined type $this")
    val error = asLeft()!!
    // A Left carrying an exception rethrows that exception; otherwise its message is wrapped in a
    // RuntimeException.
    if (error.exception != null) throw error.exception
    throw RuntimeException(error.errorMessage)
}

/**
 * A Right emits its unwrapped value, while a Left makes getOrThrow throw, which ends the Single
 * with that error.
 */
fun <R> Single<Either<BasicError, R>>.flattenEither(): Single<R> =
    flatMap { Single.fromCallable { it.getOrThrow() } }

fun <R> Observable<Either<BasicError, R>>.flattenEither(): Observable<R> =
    flatMap { Observable.fromCallable { it.getOrThrow() } }
