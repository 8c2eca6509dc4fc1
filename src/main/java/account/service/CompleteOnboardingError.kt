/*
 * Maps any completeOnboarding failure to Left with code -1, the throwable's localized message (or
 * an empty string if there is none), and the throwable itself.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody

object CompleteOnboardingError : (Throwable) -> Either<BasicError, ResponseBody> {
    override fun invoke(it: Throwable): Either<BasicError, ResponseBody> =
        Either.Left(BasicError(
            -1,
            it.localizedMessage?:"",
            it
        ))
}
