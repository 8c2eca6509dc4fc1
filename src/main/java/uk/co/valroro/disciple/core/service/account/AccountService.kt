/*
 * Declares the account operations: login, magic-link and password flows, registration, profile and
 * avatar updates, email and mailing preferences, badges, custom fields, legal documents and
 * referral links. Every call returns an RxJava stream. Those wrapped in Either carry either a
 * BasicError or the result. Bare Single and Completable results have no BasicError case, so a
 * failure can only surface as a stream error.
 */
package uk.co.valroro.disciple.core.service.account

import io.reactivex.Observable
import io.reactivex.Single
import session.network.SessionResponse
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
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
import retrofit2.http.Body
import io.reactivex.Completable
import okhttp3.ResponseBody
import com.google.gson.JsonObject

interface AccountService {

    /**
     * magicLinkLogin yields the same SessionResponse inside Either, but this returns a bare
     * Single, so callers must handle both error styles.
     */
    fun login(params: LoginParamDto): Single<SessionResponse>

    fun magicLinkRequestCode(@Body params: EmailParamDto): Observable<Either<BasicError, String>>

    fun magicLinkLogin(params: MagicLinkParamDto): Observable<Either<BasicError, SessionResponse>>

    fun requestPasswordReset(params: PasswordResetParamDto): Observable<Either<BasicError, String>>

    /**
     * Only logout takes a token argument; no other call here takes one.
     */
    fun logout(token: String): Observable<Either<BasicError, String>>

    fun register(params: RegisterParamDto): Single<RegisterResponseDto>

    fun getAccount(): Single<AccountResponseDto>

    /**
     * Takes an untyped JsonObject rather than a DTO, so field names and value types go unchecked
     * at compile time.
     */
    fun updateCustomUserValues(values: JsonObject): Observable<Either<BasicError, ResponseBody>>

    fun updateUserAccount(request: UpdateAccountRequestDto): Observable<Either<BasicError, AccountResponseDto>>

    fun createAvatarRequest(request: CreateAvatarRequestDto): Observable<Either<BasicError, CreateAvatarResponseDto>>

    fun changeDisplayEmail(email: EmailParamDto): Observable<Either<BasicError, ChangeEmailResponseDto>>

    fun getDigestEmailStatus(): Single<MarketingPreferences>

    /**
     * Each map entry pairs a key with an on/off flag. The reply has the same MarketingPreferences
     * type that getDigestEmailStatus returns.
     */
    fun setDigestEmailStatus(status: Map<String, Boolean>): Single<MarketingPreferences>

    fun completeOnboarding(): Observable<Either<BasicError, ResponseBody>>

    fun getBadges(userId: String): Observable<Either<BasicError, BadgesResponse>>

    fun getCustomUserFields(): Observable<Either<BasicError, CustomUserFieldsDto>>

    /**
     * The response is typed as the same DTO class as the request.
     */
    fun reportLegalDocuments(params: LegalDocumentUpdateParamDto): Observable<Either<BasicError, LegalDocumentUpdateParamDto>>

    fun referralInviteLink(): Observable<Either<BasicError, AccountInviteLinkDto>>

    fun getMailingList(): Single<MailingResponseDto>

    /**
     * Completable carries no value, so success is signalled only by completion.
     */
    fun registerMailingList(
            email: String
    ): Completable

}
