/*
 * Resends the email confirmation through the account service built from Retrofit, turning a
 * successful response into true.
 */
package app.account

import retrofit2.Retrofit
import uk.co.valroro.feature.account.data.AccountService
import io.reactivex.Single

class EmailConfirmationResender(private val retrofit: Retrofit) {

    fun resendEmailConfirmation(): Single<Boolean> {
        return retrofit.create(AccountService::class.java).resendEmailConfirmation("").map { true }
    }
}
