package account.service

import app.either.toEitherResult
import io.reactivex.Observable
import io.reactivex.Single
import session.network.SessionResponse
import uk.co.valroro.disciple.backend.service.account.AccountServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.service.account.AccountService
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
import io.reactivex.Completable as b_2
import okhttp3.ResponseBody as e0_2
import com.google.gson.JsonObject as n_2
import io.reactivex.Observable as o_2
import io.reactivex.Single as u_2

/**
 * Thin adapter over the Retrofit interface. Most calls wrap the raw stream so callers get an
 * Either, with network failures turned into a Left instead of an error signal.
 */
class AccountServiceImpl(private val retrofit: AccountServiceRetrofit) : AccountService {

    /**
     * The server response passes through unchanged as Right; any thrown error becomes Left through
     * ChangeDisplayEmailError.
     */
    override fun changeDisplayEmail(changeDisplayEmailRequest: EmailParamDto) : o_2<Either<BasicError, ChangeEmailResponseDto>> {
        return retrofit
            .changeDisplayEmail(changeDisplayEmailRequest)
            .map(ChangeDisplayEmailSuccess)
            .onErrorReturn(ChangeDisplayEmailError)
    }

    override fun completeOnboarding(
    ): o_2<Either<BasicError, e0_2>> {
        return retrofit
            .completeOnboarding("")
            .map(CompleteOnboardingSuccess)
            .onErrorReturn(CompleteOnboardingError)
    }

    override fun createAvatarRequest(createAvatarRequest: CreateAvatarRequestDto) : o_2<Either<BasicError, CreateAvatarResponseDto>> {
        return retrofit
            .createAvatarRequest(createAvatarRequest)
            .map(CreateAvatarSuccess)
            .onErrorReturn(CreateAvatarError)
    }

    /**
     * Returned as is, with no Either wrapping, so failures reach the caller as stream errors.
     */
    override fun getAccount() : u_2<AccountResponseDto> {
        return this.retrofit.getAccount()
    }

    /**
     * Uses the shared toEitherResult extension rather than a local success and error pair.
     */
    override fun getBadges(
        userId: String) : o_2<Either<BasicError, BadgesResponse>> {
        return this.retrofit.getBadges(
        userId).toEitherResult()
    }

    override fun getCustomUserFields(
    ): o_2<Either<BasicError, CustomUserFieldsDto>> {
        // Only success is mapped here; with no error handler, a failure still reaches the caller
        // as a stream error, not a Left.
        return this.retrofit.customUserFields().map(CustomUserFieldsSuccess)
    }

    /**
     * Unwraps the response envelope so callers get only the marketing preferences.
     */
    override fun getDigestEmailStatus() : u_2<MarketingPreferences> {
        return this.retrofit
            .getDigestEmailStatus()
            .map(DigestEmailStatusMapper)
    }

    override fun getMailingList() : u_2<MailingResponseDto> {
        return this.retrofit.getMailingList()
    }

    override fun login(loginParams: LoginParamDto) : Single<SessionResponse> {
        return this.retrofit.login(loginParams)
    }

    /**
     * The response body is ignored; success yields the same registration id that was passed in.
     */
    override fun logout(
       registrationId: String): o_2<Either<BasicError,String>> {
        return this.retrofit
            .logout(registrationId)
            .map<Either<BasicError,String>>{
                Either.Right(registrationId)
            }
            .onErrorReturn(LogoutError)
    }

    override fun magicLinkLogin(magicLinkParamDto: MagicLinkParamDto) : Observable<Either<BasicError, SessionResponse>> {
        return this.retrofit
            .magicSessions(magicLinkParamDto)
            .map(MagicLinkSuccess)
            .onErrorReturn(MagicLinkError)
    }

    /**
     * Success depends on the response check: when it fails, the result is an empty BasicError even
     * though the request itself completed.
     */
    override fun magicLinkRequestCode(params: EmailParamDto) : o_2<Either<BasicError, String>> {
        return this.retrofit
            .magicLinks(params)
            .map<Either<BasicError,String>> {
                // Echoes back the email that was submitted, not a value from the server.
                if (it.isSuccessful) Either.Right(params.email)
                else Either.Left(BasicError())
            }
            .onErrorReturn(MagicLinkRequestCodeError)
    }

    override fun referralInviteLink(
    ): o_2<Either<BasicError, AccountInviteLinkDto>> {
        return this.retrofit.referralInviteLink().toEitherResult()
    }

    /**
     * Plain passthrough; errors are not converted to Either.
     */
    override fun register(registerParam: RegisterParamDto) : u_2<RegisterResponseDto> {
        return this.retrofit.register(registerParam)
    }

    override fun registerMailingList(listId: String) : b_2 {
        // The second argument is always an empty string here.
        return this.retrofit.registerMailingList(listId, "")
    }

    /**
     * The server reply is dropped; Right holds the caller's own param object.
     */
    override fun reportLegalDocuments(param: LegalDocumentUpdateParamDto) : o_2<Either<BasicError, LegalDocumentUpdateParamDto>> {
        return this.retrofit
            .reportLegalDocuments(param)
            .map<Either<BasicError,LegalDocumentUpdateParamDto>> {
                Either.Right(param)
            }
            .onErrorReturn(ReportLegalDocumentsError)
    }

    /**
     * Success yields the email from the request so the caller can show where the reset was sent.
     */
    override fun requestPasswordReset(passwordResetRequest: PasswordResetParamDto) : o_2<Either<BasicError, String>> {
        return this.retrofit
            .requestPasswordReset(passwordResetRequest)
            .map<Either<BasicError,String>> {
                Either.Right(passwordResetRequest.email)
            }
            .onErrorReturn(PasswordResetError)
    }

    /**
     * The map is sent as given, and the reply is unwrapped the same way as in
     * getDigestEmailStatus.
     */
    override fun setDigestEmailStatus(
        digestEmailRequestDto: Map<String, Boolean>): u_2<MarketingPreferences> {
        return this.retrofit
            .setDigestEmailStatus(digestEmailRequestDto)
            .map(SetDigestEmailStatusMapper)
    }

    override fun updateCustomUserValues(
        values: n_2): o_2<Either<BasicError, e0_2>> {
        return retrofit.updateCustomUserValues(values)
            .map(UpdateCustomUserValuesSuccess)
            .onErrorReturn(UpdateCustomUserValuesError)
    }

    override fun updateUserAccount(
        request: UpdateAccountRequestDto): o_2<Either<BasicError, AccountResponseDto>> {
        return retrofit.updateUserAccount(request)
            .map(UpdateUserAccountSuccess)
            .onErrorReturn(UpdateUserAccountError)
    }

}
