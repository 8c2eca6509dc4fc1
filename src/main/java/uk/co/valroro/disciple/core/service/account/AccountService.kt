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
import retrofit2.http.Body as a_2
import io.reactivex.Completable as b_2
import okhttp3.ResponseBody as e0_2
import com.google.gson.JsonObject as n_2
import io.reactivex.Observable as o_2
import io.reactivex.Single as u_2

/**
 * Calls that can fail for business reasons return Either<BasicError, ...>, so callers must check
 * the left side as well as stream errors.
 */
interface AccountService {

    fun login(params: LoginParamDto): Single<SessionResponse>

    /**
     * Requests a code for an emailed login link; magicLinkLogin then trades that code for a
     * session.
     */
    fun magicLinkRequestCode(@a_2 params: EmailParamDto): o_2<Either<BasicError, String>>

    fun magicLinkLogin(params: MagicLinkParamDto): Observable<Either<BasicError, SessionResponse>>

    fun requestPasswordReset(params: PasswordResetParamDto): o_2<Either<BasicError, String>>

    /**
     * The token is passed in explicitly, so the caller decides which session is ended.
     */
    fun logout(token: String): o_2<Either<BasicError, String>>

    fun register(params: RegisterParamDto): u_2<RegisterResponseDto>

    fun getAccount(): u_2<AccountResponseDto>

    fun updateCustomUserValues(values: n_2): o_2<Either<BasicError, e0_2>>

    fun updateUserAccount(request: UpdateAccountRequestDto): o_2<Either<BasicError, AccountResponseDto>>

    fun createAvatarRequest(request: CreateAvatarRequestDto): o_2<Either<BasicError, CreateAvatarResponseDto>>

    fun changeDisplayEmail(email: EmailParamDto): o_2<Either<BasicError, ChangeEmailResponseDto>>

    fun getDigestEmailStatus(): u_2<MarketingPreferences>

    /**
     * The map keys name the preferences and the Boolean values set them on or off; the result is
     * the updated preferences.
     */
    fun setDigestEmailStatus(status: Map<String, Boolean>): u_2<MarketingPreferences>

    fun completeOnboarding(): o_2<Either<BasicError, e0_2>>

    fun getBadges(userId: String): o_2<Either<BasicError, BadgesResponse>>

    fun getCustomUserFields(): o_2<Either<BasicError, CustomUserFieldsDto>>

    fun reportLegalDocuments(params: LegalDocumentUpdateParamDto): o_2<Either<BasicError, LegalDocumentUpdateParamDto>>

    fun referralInviteLink(): o_2<Either<BasicError, AccountInviteLinkDto>>

    fun getMailingList(): u_2<MailingResponseDto>

    /**
     * Returns a completion-style result with no payload; only success or failure is signalled.
     */
    fun registerMailingList(
            email: String
    ): b_2

}
