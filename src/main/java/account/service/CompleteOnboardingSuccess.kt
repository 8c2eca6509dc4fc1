/*
 * Wraps the raw completeOnboarding response body unchanged in Either.Right, for use as the map
 * step.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody

object CompleteOnboardingSuccess : (ResponseBody) -> Either<BasicError, ResponseBody> {
    override fun invoke(it: ResponseBody): Either<BasicError, ResponseBody> =
        Either.Right(it)
}
