package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody as e0_2

/**
 * Success mapper for completeOnboarding: passes the body through as Right.
 */
object CompleteOnboardingSuccess : (e0_2) -> Either<BasicError, e0_2> {
    override fun invoke(it: e0_2): Either<BasicError, e0_2> =
        Either.Right(it)
}
