package app.settings.impl

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2

/**
 * Maps any flag-update failure to Left with code -1 and non-null text.
 */
object NotificationFlagErrorMapper : (Throwable) -> Either<BasicError, t_2<e0_2>> {
    override fun invoke(throwable: Throwable): Either<BasicError, t_2<e0_2>> {
        val error = BasicError(-1, throwable.localizedMessage ?: "", throwable)
        return Either.Left(error)
    }
}
