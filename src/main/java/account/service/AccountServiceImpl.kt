/*
 * Implements AccountService by forwarding each account call to the AccountServiceRetrofit client
 * and reshaping the reactive result. Most Observable methods follow one pattern: map the payload
 * into Either.Right with a singleton success object, then use onErrorReturn with a matching error
 * object, so a failure is emitted as an Either.Left item instead of ending the stream with an
 * error. Some methods build the Right from their own input rather than the response, and two rely
 * on toEitherResult. The Single and Completable methods pass the client's stream through or only
 * map it, so their failures still arrive through onError.
 */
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
import io.reactivex.Completable
import okhttp3.ResponseBody
import com.google.gson.JsonObject

class AccountServiceImpl(private val retrofit: AccountServiceRetrofit) : AccountService {

    /**
     * Success keeps the server's ChangeEmailResponseDto as Right, and any thrown error becomes
     * Left through ChangeDisplayEmailError, so subscribers get one item either way.
     */
    override fun changeDisplayEmail(changeDisplayEmailRequest: EmailParamDto) : Observable<Either<BasicError, ChangeEmailResponseDto>> {
        return retrofit
            .changeDisplayEmail(changeDisplayEmailRequest)
            .map(ChangeDisplayEmailSuccess)
            .onErrorReturn(ChangeDisplayEmailError)
    }

    /**
     * Takes no input; the client's body comes back untouched in Right, and a failure becomes Left
     * with code -1 through CompleteOnboardingError.
     */
    override fun completeOnboarding(
    ): Observable<Either<BasicError, ResponseBody>> {
        return retrofit
            .completeOnboarding("")
            .map(CompleteOnboardingSuccess)
            .onErrorReturn(CompleteOnboardingError)
    }

    override fun createAvatarRequest(createAvatarRequest: CreateAvatarRequestDto) : Observable<Either<BasicError, CreateAvatarResponseDto>> {
        return retrofit
            .createAvatarRequest(createAvatarRequest)
            .map(CreateAvatarSuccess)
            .onErrorReturn(CreateAvatarError)
    }

    /**
     * The raw Single is returned with no Either wrapping, so any failure reaches the subscriber
     * through onError; login, register and getMailingList behave the same way.
     */
    override fun getAccount() : Single<AccountResponseDto> {
        return this.retrofit.getAccount()
    }

    /**
     * Conversion to Either is left to the toEitherResult extension instead of the map and
     * onErrorReturn pair used elsewhere.
     */
    override fun getBadges(
        userId: String) : Observable<Either<BasicError, BadgesResponse>> {
        return this.retrofit.getBadges(
        userId).toEitherResult()
    }

    /**
     * Success is wrapped in Right, but no onErrorReturn follows, so a failure is delivered as a
     * stream error rather than as Left.
     */
    override fun getCustomUserFields(
    ): Observable<Either<BasicError, CustomUserFieldsDto>> {
        return this.retrofit.customUserFields().map(CustomUserFieldsSuccess)
    }

    override fun getDigestEmailStatus() : Single<MarketingPreferences> {
        return this.retrofit
            .getDigestEmailStatus()
            .map(DigestEmailStatusMapper)
    }

    override fun getMailingList() : Single<MailingResponseDto> {
        return this.retrofit.getMailingList()
    }

    override fun login(loginParams: LoginParamDto) : Single<SessionResponse> {
        return this.retrofit.login(loginParams)
    }

    /**
     * The client's emitted value is ignored, and each success becomes Right holding the
     * registrationId passed in: logout("abc") emits Right("abc").
     */
    override fun logout(
       registrationId: String): Observable<Either<BasicError,String>> {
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
     * There are two failure paths. A response whose isSuccessful is false maps to Left with a
     * default BasicError(). A thrown error goes to MagicLinkRequestCodeError, which keeps code -1,
     * the message and the throwable. On success the requested email is echoed back as Right.
     */
    override fun magicLinkRequestCode(params: EmailParamDto) : Observable<Either<BasicError, String>> {
        return this.retrofit
            .magicLinks(params)
            .map<Either<BasicError,String>> {
                if (it.isSuccessful) Either.Right(params.email)
                else Either.Left(BasicError())
            }
            .onErrorReturn(MagicLinkRequestCodeError)
    }

    override fun referralInviteLink(
    ): Observable<Either<BasicError, AccountInviteLinkDto>> {
        return this.retrofit.referralInviteLink().toEitherResult()
    }

    override fun register(registerParam: RegisterParamDto) : Single<RegisterResponseDto> {
        return this.retrofit.register(registerParam)
    }

    override fun registerMailingList(listId: String) : Completable {
        return this.retrofit.registerMailingList(listId, "")
    }

    /**
     * Echoes the submitted param as Right without inspecting the response; requestPasswordReset
     * likewise echoes the request's email.
     */
    override fun reportLegalDocuments(param: LegalDocumentUpdateParamDto) : Observable<Either<BasicError, LegalDocumentUpdateParamDto>> {
        return this.retrofit
            .reportLegalDocuments(param)
            .map<Either<BasicError,LegalDocumentUpdateParamDto>> {
                Either.Right(param)
            }
            .onErrorReturn(ReportLegalDocumentsError)
    }

    override fun requestPasswordReset(passwordResetRequest: PasswordResetParamDto) : Observable<Either<BasicError, String>> {
        return this.retrofit
            .requestPasswordReset(passwordResetRequest)
            .map<Either<BasicError,String>> {
                Either.Right(passwordResetRequest.email)
            }
            .onErrorReturn(PasswordResetError)
    }

    /**
     * The map of flag names to Boolean values is sent as given. The reply is narrowed to
     * MarketingPreferences, and errors surface through the Single's onError.
     */
    override fun setDigestEmailStatus(
        digestEmailRequestDto: Map<String, Boolean>): Single<MarketingPreferences> {
        return this.retrofit
            .setDigestEmailStatus(digestEmailRequestDto)
            .map(SetDigestEmailStatusMapper)
    }

    /**
     * Uses the same Right/Left shaping as createAvatarRequest, and updateUserAccount below does
     * too.
     */
    override fun updateCustomUserValues(
        values: JsonObject): Observable<Either<BasicError, ResponseBody>> {
        return retrofit.updateCustomUserValues(values)
            .map(UpdateCustomUserValuesSuccess)
            .onErrorReturn(UpdateCustomUserValuesError)
    }

    override fun updateUserAccount(
        request: UpdateAccountRequestDto): Observable<Either<BasicError, AccountResponseDto>> {
        return retrofit.updateUserAccount(request)
            .map(UpdateUserAccountSuccess)
            .onErrorReturn(UpdateUserAccountError)
    }

}
