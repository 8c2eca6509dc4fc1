package uk.co.valroro.feature.account.data

import fe.Single
import rh.Response
import tg.ResponseBody
import uh.Body
import uh.POST

/**
 * Retrofit service for account calls.
 */
interface AccountService {
  /**
   * The body is serialised as given; the call returns the raw response so callers read status
   * themselves.
   */
  @POST("/api/v1/account/confirmations/resend")
  fun resendEmailConfirmation(@Body body: Any): Single<Response<ResponseBody>>
}
