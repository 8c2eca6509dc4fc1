/*
 * Holds the account screens' state as LiveData and fills it from AccountRepository streams. Each
 * public method subscribes to one repository call, posts the success or failure into its own
 * LiveData, and adds the subscription to a shared CompositeDisposable that onCleared empties.
 * Calls whose stream carries an Either go through one of the mapper functions in flatMap first, so
 * a failed Either arrives in onError alongside transport errors. Values are set with postValue, so
 * results may arrive on any thread.
 */
package app.account2

import app.core.data.SingleUseEvent as Event
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.joda.time.DateTime
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.account.model.entity.MailingItem

class AccountViewModel(private val accountRepository: AccountRepository) : ViewModel() {

    val completeOnboardingResult = MutableLiveData<Event<Boolean>>()

    /**
     * Shared error channel for completeOnboarding and updateUser only; loadMailingList,
     * loadCustomUserFields and updateCustomUserValues do not post here.
     */
    val errors = MutableLiveData<Event<BasicError>>()

    val mailingList = MutableLiveData<List<MailingItem>>()

    val user = MutableLiveData<Account>()

    /**
     * Carries both outcomes of loadUser as a Kotlin Result, unlike user, which only updateUser
     * fills.
     */
    val userResult = MutableLiveData<Result<Account>>()

    val customValuesUpdated = MutableLiveData<Boolean>()

    val customValuesError = MutableLiveData<BasicError>()

    val customUserFields = MutableLiveData<List<CustomUserField>>()

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    // Data

    fun completeOnboarding() {
        accountRepository.completeOnboarding().subscribeBy(
            onNext = { completeOnboardingResult.postValue(Event(true)) },
            onError = {
                Timber.d(it)
                errors.postValue(Event(BasicError(it)))
            }
        ).addTo(disposables)
    }

    // Mailing
    fun loadMailingList() {
        accountRepository.getMailingList().subscribeBy(
            onSuccess = { mailingList.postValue(it) },
            onError = { Timber.d(it) }
        ).addTo(disposables)
    }

    fun registerMailingList(ids: List<String>) {
        accountRepository.registerMailingList(ids).subscribe().addTo(disposables)
    }
    // User

    fun loadUser() {
        accountRepository.loadUser().subscribeBy(
            onSuccess = { userResult.postValue(Result.success(it)) },
            onError = { userResult.postValue(Result.failure(it)) }
        ).addTo(disposables)
    }

    fun updateUser(birthdate: DateTime?, firstName: String?, lastName: String?, gender: String?, phoneNumber: String?, optIn: Boolean) {
        // AccountMapper turns a failed Either into onError, so user only receives the Account when
        // the update succeeds.
        accountRepository.updateUser(birthdate, firstName, lastName, gender, phoneNumber, optIn)
            .flatMap(AccountMapper)
            .subscribeBy(
                onNext = { user.postValue(it) },
                onError = {
                    Timber.d(it)
                    errors.postValue(Event(BasicError(it)))
                }
            ).addTo(disposables)
    }

    fun loadCustomUserFields() {
        accountRepository.loadCustomUserFields()
            .flatMap(CustomFieldsMapper)
            .subscribeBy(
                onNext = { customUserFields.postValue(it) },
                onError = {
                    Timber.d(it)
                }
            ).addTo(disposables)
    }

    fun updateCustomUserValues(customValuesParams: JsonObject) {
        // The Account from CustomValuesMapper is discarded; only the fact of success reaches
        // customValuesUpdated.
        accountRepository.updateCustomUserValues(customValuesParams)
            .flatMap(CustomValuesMapper)
            .subscribeBy(
                onNext = { customValuesUpdated.postValue(true) },
                onError = {
                    Timber.d(it)
                    customValuesError.postValue(BasicError(it))
                }
            ).addTo(disposables)
    }

    /**
     * clear disposes every pending subscription so nothing is posted after the ViewModel is gone,
     * while leaving the container usable.
     */
    override fun onCleared() = disposables.clear()

}
