/*
 * Declares the account HTTP endpoints as a Retrofit interface, and create builds its
 * implementation from a configured Retrofit instance. Each method maps to one request: Path and
 * Query annotations fill the URL, and Body objects are serialised to JSON by the instance's
 * converter. The RxJava return type decides what comes back: Single and Observable deliver one
 * parsed value, and Completable reports only success or failure. For parsed types, a non-2xx
 * status arrives as an error. Methods returning Response<ResponseBody> instead deliver the raw
 * status and body whatever the status. No request is sent until the returned Rx type is
 * subscribed.
 */
package uk.co.valroro.disciple.backend.service.account

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import com.google.gson.JsonObject
import session.network.SessionResponse
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferencesResponse
import uk.co.valroro.disciple.core.service.account.dto.AccountInviteLinkDto
import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarRequestDto
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CustomUserFieldsDto
import uk.co.valroro.disciple.core.service.account.dto.EmailParamDto
import uk.co.valroro.disciple.core.service.account.dto.LegalDocumentUpdateParamDto
import uk.co.valroro.disciple.core.service.account.dto.LoginParamDto
import uk.co.valroro.disciple.core.service.account.dto.MagicLinkParamDto
import uk.co.valroro.disciple.core.service.account.dto.MailingResponseDto
import uk.co.valroro.disciple.core.service.account.dto.PasswordResetParamDto
import uk.co.valroro.disciple.core.service.account.dto.RegisterParamDto
import uk.co.valroro.disciple.core.service.account.dto.RegisterResponseDto
import uk.co.valroro.disciple.core.service.account.dto.UpdateAccountRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto

interface AccountServiceRetrofit {
    companion object {
        /**
         * Retrofit builds a proxy from the annotations on this interface. The given instance needs
         * an RxJava2 call adapter, or a method returning Single, Observable or Completable fails
         * when it is called.
         */
        fun create(retrofit: Retrofit): AccountServiceRetrofit = retrofit
            .create(AccountServiceRetrofit::class.java)
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * INIT ACCOUNT HANDLER
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Suppress("RxLeakedSubscription")
    @GET("/api/v1/account")
    fun getAccount(): Single<AccountResponseDto>

    /**
     * The id fills {id} and is URL-encoded by Retrofit, so an id of 42 requests
     * /api/v2/users/42/badges.
     */
    @Suppress("RxLeakedSubscription")
    @GET("/api/v2/users/{id}/badges")
    fun getBadges(@Path("id") id: String): Observable<BadgesResponse>

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * LOGIN HANDLER
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Suppress("RxLeakedSubscription")
    @POST("/api/v1/sessions")
    fun login(@Body loginParam: LoginParamDto): Single<SessionResponse>

    /**
     * Triggers a request to create a magic link. Magic links are used
     * to sign users in via passwordless authentication.
     */
    @Suppress("RxLeakedSubscription")
    @POST("/api/v2/magic_links")
    fun magicLinks(@Body emailParam: EmailParamDto): Observable<Response<ResponseBody>>

    /**
     * Creates a session from a magic link.
     */
    @Suppress("RxLeakedSubscription")
    @POST("/api/v2/magic_sessions")
    fun magicSessions(@Body magicLinkParam: MagicLinkParamDto): Observable<SessionResponse>

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * LOGOUT HANDLER
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Suppress("RxLeakedSubscription")
    @DELETE("/api/v1/session")
    fun logout(@Query("registration_id") gcmId: String): Observable<Response<ResponseBody>>

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * REGISTER HANDLER
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Suppress("RxLeakedSubscription")
    @POST("/api/v1/accounts")
    fun register(@Body registerParam: RegisterParamDto): Single<RegisterResponseDto>

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * PASSWORD RESET HANDLER
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Suppress("RxLeakedSubscription")
    @POST("/api/v1/passwords")
    fun requestPasswordReset(@Body passwordResetParam: PasswordResetParamDto): Observable<Response<ResponseBody>>

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * CREATE AVATAR HANDLER
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Suppress("RxLeakedSubscription")
    @POST("/api/v1/account/avatar")
    fun createAvatarRequest(@Body avatarRequest: CreateAvatarRequestDto): Observable<CreateAvatarResponseDto>

    /**
     * This POST carries no request body, and the reply is parsed as S3UploadParametersDto.
     */
    @Suppress("RxLeakedSubscription")
    @POST("/api/v1/federated_credentials")
    fun retrieveUploadParameters(): Observable<S3UploadParametersDto>

    /* * * * * * * * * * * * * * *
     * UPDATE ACCOUNT
     * * * * * * * * * * * * * * */

    @Suppress("RxLeakedSubscription")
    @PUT("/api/v1/account")
    fun updateUserAccount(@Body updateAccountParam: UpdateAccountRequestDto): Observable<AccountResponseDto>

    /**
     * Takes no parameters, and emits one parsed CustomUserFieldsDto, then completes or errors.
     */
    @Suppress("RxLeakedSubscription")
    @GET("/api/v2/custom_user_fields")
    fun customUserFields(): Observable<CustomUserFieldsDto>


    /*
     * Legal Documents
     *
     */

    @Suppress("RxLeakedSubscription")
    @PATCH("/api/v2/account/legal_document_agreement")
    fun reportLegalDocuments(@Body legalDocumentParam: LegalDocumentUpdateParamDto): Observable<Response<ResponseBody>>

    /*
     * Update User Fields
     *
     */

    @Suppress("RxLeakedSubscription")
    @PATCH("/api/v2/account/custom_user_values")
    fun updateCustomUserValues(@Body customUserValues: JsonObject): Observable<ResponseBody>


    /*
     * COMPLETE ONBOARDING SEQUENCE
     *
     */

    @POST("/api/v2/account/complete_onboarding")
    fun completeOnboarding(@Body body: Any): Observable<ResponseBody>

    /*
     * ACCOUNT INFORMATION ENDPOINTS
     *
     */

    @GET("/api/v2/account/marketing_preferences")
    fun getDigestEmailStatus(): Single<MarketingPreferencesResponse>

    /**
     * The map is serialised as a JSON object, so mapOf("x" to true) is sent as {"x":true}. The
     * reply is parsed as MarketingPreferencesResponse and becomes the Single's value.
     */
    @PATCH("/api/v2/account/marketing_preferences")
    fun setDigestEmailStatus(
        @Body preferences: Map<String, Boolean>
    ): Single<MarketingPreferencesResponse>

    /**
     * Yields exactly one parsed MailingResponseDto, or an error.
     */
    @GET("/api/v2/mailing_lists")
    fun getMailingList(): Single<MailingResponseDto>

    /**
     * The id fills {list_id}, and the body is typed Any, so the converter serialises whatever
     * object the caller passes. Completable ignores the response body and signals only completion,
     * or an error such as a non-2xx status.
     */
    @POST("/api/v2/mailing_lists/{list_id}/registration")
    fun registerMailingList(
        @Path("list_id") id: String,
        @Body body: Any
    ): Completable

    /**
     * Emits the parsed AccountInviteLinkDto once and then completes, or errors on a failed
     * request.
     */
    @GET("/api/v2/account/referral_invite_link")
    fun referralInviteLink(): Observable<AccountInviteLinkDto>

    /**
     * Uses the same EmailParamDto body type as magicLinks, so both requests send the same JSON
     * shape. The reply is parsed as ChangeEmailResponseDto.
     */
    @Suppress("RxLeakedSubscription")
    @POST("/api/v2/account/email")
    fun changeDisplayEmail(@Body emailParam: EmailParamDto): Observable<ChangeEmailResponseDto>
}
