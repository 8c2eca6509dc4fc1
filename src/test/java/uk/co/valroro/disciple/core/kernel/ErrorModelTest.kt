/*
 * Tests the kernel's error model: toBasicError turns an HTTP 422 body or any other throwable into
 * a BasicError, Either maps and folds its two sides, and flattenEither turns a Left into an error
 * on a Single.
 */
package uk.co.valroro.disciple.core.kernel

import io.reactivex.Single
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

@RunWith(RobolectricTestRunner::class)
class ErrorModelTest {

    /**
     * A Retrofit HttpException with status 422 and the given text as a JSON body.
     */
    private fun httpError(body: String) =
        HttpException(Response.error<Any>(422, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun backendErrorBodyGivesFieldErrors() {
        // The body's errors object maps field names to messages; a field it does not name gives
        // null.
        val error = httpError("""{"errors":{"email":"has already been taken","password":"is too short"}}""").toBasicError()

        assertEquals("has already been taken", error.getError("email"))
        assertEquals("is too short", error.getError("password"))
        assertNull(error.getError("name"))
        assertTrue(error.exception is HttpException)
    }

    @Test
    fun bodiesWithoutFieldErrorsAndOtherThrowablesGiveNone() {
        // A null errors value or a body that is not JSON gives an empty error map instead of
        // throwing.
        assertTrue(httpError("""{"errors":null}""").toBasicError().errors.isEmpty())
        assertTrue(httpError("not json").toBasicError().errors.isEmpty())
        // For a throwable that is not an HTTP error, its message becomes errorMessage and there
        // are no field errors.
        val io = IOException("offline").toBasicError()
        assertEquals("offline", io.errorMessage)
        assertTrue(io.errors.isEmpty())
    }

    @Test
    fun eitherMapsRightsAndPassesLeftsThrough() {
        val error = BasicError(errorMessage = "nope")
        val right: Either<BasicError, Int> = Either.Right(2)
        val left: Either<BasicError, Int> = Either.Left(error)

        assertEquals(Either.Right(3), right.map { it + 1 })
        // map on a Left returns the very same instance, not a copy.
        assertSame(left, left.map { it + 1 })
        assertEquals("2", right.either({ "left" }, { it.toString() }))
        assertEquals("nope", left.switch(ifLeft = { it.errorMessage }, ifRight = { "right" }))
        assertTrue(left.isLeft && left.isLeft() && !left.isRight)
    }

    @Test
    fun flattenEitherRethrowsTheStoredExceptionOrBuildsOneFromTheMessage() {
        val cause = IOException("lost")
        // A BasicError that holds an exception makes the Single fail with that same exception; one
        // with only a message fails with a RuntimeException carrying it.
        Single.just<Either<BasicError, Int>>(Either.Left(BasicError(cause))).flattenEither()
            .test().assertError(cause)
        Single.just<Either<BasicError, Int>>(Either.Left(BasicError(errorMessage = "bad"))).flattenEither()
            .test().assertError { it is RuntimeException && it.message == "bad" }
        Single.just<Either<BasicError, Int>>(Either.Right(5)).flattenEither().test().assertValue(5)
    }
}
