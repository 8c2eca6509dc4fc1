/*
 * Retrofit endpoint that POSTs an arbitrary body to resend the account confirmation email and
 * emits the raw response once.
 */
package uk.co.valroro.feature.account.data

import io.reactivex.Single
import retrofit2.Response
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface AccountService {
  @POST("/api/v1/account/confirmations/resend")
  fun resendEmailConfirmation(@Body body: Any): Single<Response<ResponseBody>>
}
