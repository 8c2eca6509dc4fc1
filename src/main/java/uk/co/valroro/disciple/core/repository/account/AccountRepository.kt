/*
 * Wraps the remote account service in RxJava streams and keeps the current Account in a
 * BehaviorSubject. At construction the subject is filled from the local account store. After that,
 * loadUser, updateUser and updateCustomUserValues each fetch the account together with its groups,
 * write it to the store and then emit it to the subject. Most calls subscribe on the io scheduler,
 * and many wrap results or errors in Either<BasicError, …>. Login calls also write the new
 * AuthenticationToken to the token storage, and avatar upload chains the upload service into an
 * avatar creation request.
 */
package uk.co.valroro.disciple.core.repository.account

import auth.AuthenticationToken
import auth.TokenStorage
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import okhttp3.ResponseBody
import org.joda.time.DateTime
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.asRight
import uk.co.valroro.disciple.core.kernel.flatMap
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.value.BadgesResponse
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toBasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.groups.GroupsRepository
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.account.AccountService
import uk.co.valroro.disciple.core.service.account.dto.AccountInviteLinkDto
import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarResponseDto
import uk.co.valroro.disciple.core.service.account.dto.DigestEmailRequestDto
import uk.co.valroro.disciple.core.service.account.dto.EmailParamDto
import uk.co.valroro.disciple.core.service.account.dto.LegalDocumentUpdateParamDto
import uk.co.valroro.disciple.core.service.account.dto.LoginParamDto
import uk.co.valroro.disciple.core.service.account.dto.MagicLinkParamDto
import uk.co.valroro.disciple.core.service.account.dto.PasswordResetParamDto
import uk.co.valroro.disciple.core.service.account.dto.RegisterParamDto
import uk.co.valroro.disciple.core.service.account.dto.UpdateAccountRequestDto
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import uk.co.valroro.disciple.core.service.upload.UploadService
import com.google.gson.JsonObject

class AccountRepository(
  private val accountService: AccountService,
  private val uploadService: UploadService,
  private val groupsRepository: GroupsRepository,
  private val loginDataVault: TokenStorage,
  private val accountStoreProxy: AccountStoreProxy
) {
  /**
   * Replays the latest account to each new subscriber. clear() replaces this instance, so anyone
   * who subscribed through latestUser() earlier stays on the old subject and gets no later
   * accounts.
   */
  private var accountBehaviorSubject: BehaviorSubject<Account> = BehaviorSubject.create<Account>()
  /**
   * Holds the subscription made by load(); it starts out already disposed so the field is never
   * null.
   */
  private var loadDisposable: Disposable = Disposables.disposed()

  init {
    // The store read runs asynchronously on the io scheduler, so latestUserInstance() can return
    // null right after construction until the read emits.
    this.load()
  }

  private fun load() {
    // A read failure is only logged, which leaves the subject empty until a later load, update or
    // reload pushes an account.
    this.loadDisposable = this.accountStoreProxy.read().subscribeOn(Schedulers.io()).subscribe(
      { this.accountBehaviorSubject.onNext(it) },
      { Timber.e(it, "Failed to load account") }
    )
  }

  private fun save(account: Account) {
    this.accountStoreProxy.save(account)
  }

  fun changeDisplayEmail(email: String): Observable<Either<BasicError, Boolean>> =
    accountService.changeDisplayEmail(EmailParamDto(email)).subscribeOn(Schedulers.io()).observeOn(
      Schedulers.io()
    ).map<Either<BasicError, Boolean>> {
      // If asRight() yields null, the !! throws inside map. The onErrorReturn below then turns
      // that, like any upstream error, into a Left. The Right carries whether the new email still
      // needs confirmation.
      it.asRight()!!.let {
        Either.Right(it.email.requiresConfirmation)
      }
    }.onErrorReturn { it.toEitherBasicError() }

  /**
   * The fresh subject holds no value, so latestUserInstance() returns null until the next loadUser
   * or update. load() is not called again here.
   */
  fun clear() {
    this.accountBehaviorSubject = BehaviorSubject.create<Account>()
    this.accountStoreProxy.clear()
  }

  /**
   * Errors become a Left here, but getBadges, logout, referralInviteLink, reportLegalDocuments and
   * requestPasswordReset add no such mapping, so their errors reach subscribers as onError.
   */
  fun completeOnboarding(): Observable<Either<BasicError, ResponseBody>> =
    accountService.completeOnboarding()
      .onErrorReturn { Either.Left(it.toBasicError()) }
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())

  fun getBadges(userId: String): Observable<Either<BasicError, BadgesResponse>> =
    accountService.getBadges(userId).subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())

  /**
   * Unlike most calls here, this one and setDigestEmailStatus deliver results on the Android main
   * thread.
   */
  fun getDigestEmailStatus(): Single<MarketingPreferences> =
    accountService.getDigestEmailStatus()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())

  /**
   * The conversion in map runs after observeOn, so it happens on an io thread.
   */
  fun getMailingList(): Single<List<MailingItem>> =
    accountService.getMailingList().observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
      .map(AccountConverter::convertMailingResponse)

  /**
   * Returns the subject in effect right now, typed as Observable so callers cannot push values
   * into it.
   */
  fun latestUser(): Observable<Account> = this.accountBehaviorSubject

  /**
   * Returns null while the subject has not emitted yet, for example before the store read finishes
   * or after clear().
   */
  fun latestUserInstance() = this.accountBehaviorSubject.value

  fun loadCustomUserFields(): Observable<Either<BasicError, ArrayList<CustomUserField>>> =
    accountService.getCustomUserFields()
      .onErrorReturn { Either.Left(it.toBasicError()) }
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())
      .map {
        // flatMap passes a Left through unchanged. For a Right, it converts each custom field DTO
        // and collects the results into a new ArrayList.
        it.flatMap { accountDto ->
          Either.Right(ArrayList(accountDto.customUserFields.map { field -> AccountConverter.convertCustomUserField(field) }))
        }
      }

  /**
   * zip starts both requests and combines them only when both succeed; if either fails, the Single
   * fails. On success the account is saved to the store first and only then emitted to the
   * subject.
   */
  fun loadUser(): Single<Account> =
    Singles.zip(
      accountService.getAccount(),
      groupsRepository.loadAccountGroups()
    ) { userResult: AccountResponseDto, userGroups ->
      AccountConverter.convertAccount(userResult.user, ArrayList(userGroups))
    }.doOnSuccess {
      Timber.d("LOAD_USER_REQ_1")
      this.save(it)
    }.observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).doOnSuccess(this.accountBehaviorSubject::onNext)

  /**
   * The token is written to storage in doOnSuccess, before the subscriber receives it. A failure
   * is not caught and reaches the subscriber as onError.
   */
  fun login(email: String, password: String): Single<AuthenticationToken> =
    accountService.login(LoginParamDto(email, password)).subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map { AccountConverter.convertAuthenticationToken(it.token) }
      .doOnSuccess { loginDataVault.save(it) }

  fun logout(registrationId: String): Observable<Either<BasicError, String>> =
    accountService.logout(registrationId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

  fun magicLinkLogin(code: String): Observable<Either<BasicError, AuthenticationToken>> =
    accountService.magicLinkLogin(MagicLinkParamDto(code)).subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map<Either<BasicError, AuthenticationToken>> {
        // The token is saved inside map, as a side effect of the conversion, before the Right is
        // emitted. A null from asRight() throws here and ends up as a Left through onErrorReturn.
        it.asRight()!!.let {
          val token = AccountConverter.convertAuthenticationToken(it.token)
          loginDataVault.save(token)
          return@let Either.Right(token)
        }
      }.onErrorReturn { it.toEitherBasicError() }

  /**
   * Any Right from the service becomes Right(email), echoing the address passed in. A Left is
   * replaced by a fresh BasicError(), which drops the service's own error.
   */
  fun magicLinkLoginRequestCode(email: String): Observable<Either<BasicError, String>> =
    accountService.magicLinkRequestCode(EmailParamDto(email)).subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io()).map<Either<BasicError, String>> { if (it.isRight()) Either.Right(email) else Either.Left(BasicError()) }
      .onErrorReturn { it.toEitherBasicError() }

  fun referralInviteLink(): Observable<Either<BasicError, AccountInviteLinkDto>> =
    accountService.referralInviteLink()
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())

  fun register(email: String, password: String, countryId: Int, languageId: Int): Single<Account> =
    accountService.register(RegisterParamDto(email, password, countryId, languageId))
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map { AccountConverter.convertAccount(it.user) }

  /**
   * concat subscribes to each registration only after the previous one completes. The first error
   * stops the rest and fails the Single. An empty list completes at once and emits an empty list.
   * On success the emitted value is the input ids, not data from the server.
   */
  fun registerMailingList(ids: List<String>): Single<List<String>> =
    Completable.concat(ids.map { accountService.registerMailingList(it) })
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .toSingle { ids }

  fun reportLegalDocuments(privacyNoticeId: Int?, eulaId: Int?): Observable<Either<BasicError, LegalDocumentUpdateParamDto>> =
    accountService.reportLegalDocuments(LegalDocumentUpdateParamDto(privacyNoticeId, eulaId))
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())

  fun requestPasswordReset(email: String): Observable<Either<BasicError, String>> =
    accountService.requestPasswordReset(PasswordResetParamDto(email)).subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())

  fun setDigestEmailStatus(
    digest: Boolean?,
    newsletter: Boolean?,
    offers: Boolean?,
    events: Boolean?,
    partners: Boolean?
  ): Single<MarketingPreferences> = accountService.setDigestEmailStatus(
    DigestEmailRequestDto(
      digest,
      newsletter,
      offers,
      events,
      partners
    ).toHashMap()
  ).subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())

  /**
   * onErrorReturn sits above switchMapSingle, so it covers only the update call. Errors from the
   * account reload below are not converted and reach the subscriber as onError.
   */
  fun updateCustomUserValues(values: JsonObject): Observable<Either<BasicError, Account>> =
    accountService.updateCustomUserValues(values).onErrorReturn { Either.Left(it.toBasicError()) }
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())
      .switchMapSingle<Either<BasicError, Account>> { result ->
        // A Left from upstream is passed on; the account is reloaded after every Right. switchMapSingle
        // drops a reload still in flight when a newer emission arrives.
        result.switch({ Single.just<Either<BasicError, Account>>(Either.Left(it)) }) {
        // Repeats the loadUser fetch without the debug log, and wraps the reloaded account in a
        // Right.
        Singles.zip(
          accountService.getAccount(),
          groupsRepository.loadAccountGroups()
        ) { userResult: AccountResponseDto, userGroups ->
          AccountConverter.convertAccount(userResult.user, ArrayList(userGroups)).let<Account, Either<BasicError, Account>> {
            this.save(it)
            this.accountBehaviorSubject.onNext(it)
            Either.Right(it)
          }
        }
        }
      }

  /**
   * take(1) followed by singleOrError uses only the first response. An empty stream becomes an
   * error, which the final onErrorReturn turns into a Left, just like a failed group load or a
   * null from asRight().
   */
  fun updateUser(
    birthday: DateTime?,
    firstName: String?,
    lastName: String?,
    displayName: String?,
    about: String?,
    emailUpdateOptIn: Boolean
  ): Observable<Either<BasicError, Account>> =
    accountService.updateUserAccount(
      UpdateAccountRequestDto(
        birthday,
        firstName,
        lastName,
        displayName,
        about,
        emailUpdateOptIn
      )
    ).take(1)
      .singleOrError()
      .zipWith(groupsRepository.loadAccountGroups(), { response, userGroups ->
        AccountConverter.convertAccount(response.asRight()!!.user, ArrayList(userGroups))
          .let<Account, Either<BasicError, Account>> {
            // The account is saved to the store before it is pushed to the subject, the same order
            // loadUser uses.
            Timber.d("UPDATE_USER_REQ_2")
            this.save(it)
            this.accountBehaviorSubject.onNext(it)
            Either.Right(it)
          }
      })
      .observeOn(Schedulers.io())
      .subscribeOn(Schedulers.io())
      .onErrorReturn { Either.Left(it.toBasicError()) }
      .toObservable()

  /**
   * No schedulers are set here, so the work runs wherever the upload service emits. switchMap
   * cancels an avatar request that is still running if the upload emits again, and a Left from the
   * upload is passed through as is.
   */
  fun uploadAvatar(
    file: UploadMediaFile,
    listener: UploadProgressListener
  ): Observable<Either<BasicError, CreateAvatarResponseDto>> =
    uploadService.uploadFiles(files = listOf(file), listener = listener,
      builder = AvatarRequestBuilder()).switchMap { result: Either<BasicError, AvatarRequestBuilder> ->
      result.switch({ Observable.just<Either<BasicError, CreateAvatarResponseDto>>(Either.Left(it)) }) {
        // Builds the avatar request from the builder that the upload service returned in its
        // Right.
        accountService.createAvatarRequest(it.build())
      }
    }
}
