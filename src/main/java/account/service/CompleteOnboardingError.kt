package account.service

import tg.e0_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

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
