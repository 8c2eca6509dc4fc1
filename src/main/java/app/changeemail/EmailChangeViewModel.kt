/*
 * Drives an email-change form: validateEmail turns typed text into a Validation event, changeEmail
 * submits the address through settingsRepository and turns the outcome into a Submitted or Failed
 * event, and postEvent folds every event into the single state LiveData. The state starts as
 * Validated(false), and the current state decides how the next event is mapped. Once the state is
 * Pending it keeps its value whatever event arrives. Subscriptions made by changeEmail are held in
 * disposables and cleared by onCleared or clearDisposables.
 */
package app.changeemail

import android.app.Application
import android.text.Editable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository
import uk.co.valroro.disciple.core.repository.settings.model.value.Email
import profile.form.isValidEmail

class EmailChangeViewModel(
        private val context: Application,
        private val accountRepository: AccountRepository,
        private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * The address being replaced; validateEmail marks input equal to it as not valid, and while it
     * is null every well-formed address passes.
     */
    var currentEmail: String? = null
    val state = MutableLiveData<EmailViewState>()
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        // postEvent reads state.value with !!, so the state must hold a value before the first
        // event is posted.
        state.value = EmailViewState.Validated(false)
    }

    override fun onCleared() {
        disposables.clear()
    }

    fun clearDisposables() {
        disposables.clear()
    }

    fun validateEmail(editable: Editable?) {
        val isEmailValid = editable.toString().isValidEmail()
        // Valid only when well formed and different from currentEmail, but the error text is set
        // only for malformed input; typing the current address gives isValid=false with error
        // null.
        postEvent(EmailEvent.Validation(isValid = isEmailValid && editable.toString() != currentEmail,
                error = if (isEmailValid) null else context.getString(R.string.error_message_validate_email)))
    }

    /**
     * Maps each event type one to one onto a view state; postEvent uses it while the current state
     * is Error.
     */
    fun toViewStateFromEvent(event: EmailEvent) = when (event) {
        is EmailEvent.Validation -> EmailViewState.Validated(
                isValid = event.isValid,
                message = event.error
                                                            )
        is EmailEvent.Submitted -> EmailViewState.Pending(
                email = event.email
                                                         )
        is EmailEvent.Failed -> EmailViewState.Error(
                message = event.error
                                                    )
    }

    /**
     * Same mapping as toViewStateFromEvent; postEvent uses this one while the current state is
     * Validated.
     */
    fun toViewStateFromEventCopy(event: EmailEvent) = when (event) {
        is EmailEvent.Validation -> EmailViewState.Validated(
                isValid = event.isValid,
                message = event.error
                                                            )
        is EmailEvent.Submitted -> EmailViewState.Pending(
                email = event.email
                                                         )
        is EmailEvent.Failed -> EmailViewState.Error(
                message = event.error
                                                    )
    }

    fun changeEmail(emailFromInput: String) {
        val newEmail = Email(emailFromInput)
        // Results are observed on the main thread because postEvent sets state.value, which
        // LiveData requires on the main thread; an error with a null message posts nothing.
        settingsRepository.changeEmail(newEmail)
                .observeOn(AndroidSchedulers.mainThread())
                // Unwraps the Either, so that a failure arrives as an error signal
                .flatMap { Observable.fromCallable { it.getOrThrow() } }
                .subscribeBy(
                        onError = { throwable ->
                            throwable.message?.let { EmailEvent.Failed(it) }?.let { postEvent(it) }
                        },
                        onNext = { settingsChangeResponse ->
                            if (settingsChangeResponse.requiresConfirmation) {
                                // A change that needs confirmation is reported as a failure, and
                                // the cached user's email is left unchanged.
                                postEvent(EmailEvent.Failed(context.getString(R.string.change_email_requires_confirmation)))
                            } else {
                                // Only the locally cached user is updated; if latestUserInstance
                                // returns null, Submitted is still posted.
                                accountRepository.latestUserInstance()?.email = emailFromInput
                                postEvent(EmailEvent.Submitted(emailFromInput))
                            }
                        }
                )
                .addTo(disposables)
    }

    fun postEvent(event: EmailEvent) {
        // A Pending state keeps its current value for every event, so after a Submitted later
        // validations and failures no longer change the state.
        state.value = when (state.value!!) {
            is EmailViewState.Validated -> toViewStateFromEventCopy(event)
            is EmailViewState.Pending -> state.value
            is EmailViewState.Error -> toViewStateFromEvent(event)
        }
    }
}
