package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody as e0_2

/**
 * A failed onboarding call becomes a Left with code -1 and the throwable kept as the cause.
 */
object CompleteOnboardingError : (Throwable) -> Either<BasicError, e0_2> {
    override fun invoke(it: Throwable): Either<BasicError, e0_2> =
        Either.Left(BasicError(
            -1,
            it.localizedMessage?:"",
            it
        ))
}
