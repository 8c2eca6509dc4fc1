package account.service

import tg.e0_2
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Success mapper for completeOnboarding: passes the body through as Right.
 */
object CompleteOnboardingSuccess : (e0_2) -> Either<BasicError, e0_2> {
    override fun invoke(it: e0_2): Either<BasicError, e0_2> =
        Either.Right(it)
}
