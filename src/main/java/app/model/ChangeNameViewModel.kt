/*
 * Keeps the name dialog's state as a small state machine and performs the rename request. Source
 * events enter through processEvent, which chooses a mapping from the current state. updateName
 * calls the settings repository; on success it stores the name on the current user and feeds a
 * Named event back through processEvent, while errors in the response go to the errors stream.
 * Subscriptions are collected in a CompositeDisposable that is disposed in onCleared.
 */
package app.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.data.SingleUseEvent as Event
import app.core.data.postEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository
import uk.co.valroro.disciple.core.repository.settings.model.value.NameChangeResponse

class ChangeNameViewModel(
    private val settingsRepository: SettingsRepository,
    private val accountRepository: AccountRepository
) : ViewModel() {

    val state: MutableLiveData<ChangeNameDialogView> = MutableLiveData()

    private val errorLiveData = MutableLiveData<Event<Pair<String, String>>>()
    val errors: LiveData<Event<Pair<String, String>>> = errorLiveData

    private val disposables = CompositeDisposable()

    init {
        // Starts with the button disabled and no message, so a new observer gets a state at once.
        state.value = ChangeNameDialogView.ValidationState(false)
    }

    override fun onCleared() {
        disposables.dispose()
    }

    fun processEvent(event: Source) {
        // Nothing happens while state is null. ConfirmedNameState maps every event to itself, so
        // once reached it never changes.
        val currentState = state.value ?: return

        state.value = when (currentState) {
            is ChangeNameDialogView.ValidationState -> mapEventToState(event)
            is ChangeNameDialogView.ErrorMessageState -> mapInitialEvent(event)
            is ChangeNameDialogView.PendingNameState -> mapPendingEvent(currentState, event)
            is ChangeNameDialogView.ConfirmedNameState -> currentState
        }
    }

    fun updateName(name: String?) {
        name ?: return

        // subscribe with error and next handlers (completion handler left at its default), then keep the subscription
        settingsRepository.changeName(name)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { result ->
                Observable.fromCallable {
                    // An exception thrown by getOrThrow inside fromCallable becomes onError, which
                    // is logged through captureException and ends the subscription.
                    result.getOrThrow()
                }
            }
            .subscribeBy(
                onError = {
                    captureException(ChangeNameViewModel::class, it, "ChangeNameDialogVM#updateName")
                },
                onNext = { response: NameChangeResponse ->
                    when (val error = response.error) {
                        null -> {
                            // This runs on the main thread because of observeOn, which
                            // processEvent needs since it sets state.value directly. The cached
                            // user, if any, gets the new display name first.
                            accountRepository.latestUserInstance()?.displayName = name

                            processEvent(Source.Named(name))
                        }
                        else -> errorLiveData.postEvent(error)
                    }
                }
            )
            .addTo(disposables)
    }

    /**
     * Example: Source.Pair(second = "msg") becomes ValidationState(enabled = false, helperText =
     * "msg"), and a Pair with both values null enables the button. A null Single value becomes
     * "Unknown", and a null Deferred value becomes an empty name.
     */
    private fun mapEventToState(event: Source): ChangeNameDialogView {
        return when (event) {
            is Source.Pair -> ChangeNameDialogView.ValidationState(
                errorText = event.first,
                helperText = event.second,
                enabled = event.first == null && event.second == null
            )
            is Source.Deferred -> ChangeNameDialogView.PendingNameState(event.value.orEmpty())
            is Source.Named -> ChangeNameDialogView.ConfirmedNameState(event.name)
            is Source.Single -> ChangeNameDialogView.ErrorMessageState(event.value ?: "Unknown")
        }
    }

    /**
     * Uses the same mapping as mapEventToState, so after an error the dialog behaves as it does
     * from validation.
     */
    private fun mapInitialEvent(event: Source): ChangeNameDialogView {
        return when (event) {
            is Source.Pair -> ChangeNameDialogView.ValidationState(
                errorText = event.first,
                helperText = event.second,
                enabled = event.first == null && event.second == null
            )
            is Source.Deferred -> ChangeNameDialogView.PendingNameState(event.value.orEmpty())
            is Source.Single -> ChangeNameDialogView.ErrorMessageState(event.value ?: "Unknown")
            is Source.Named -> ChangeNameDialogView.ConfirmedNameState(event.name)
        }
    }

    /**
     * While a name is pending, Pair and Deferred events are ignored. A Named event confirms the
     * pending name rather than the one it carries, and a Single event still switches to the error
     * state.
     */
    private fun mapPendingEvent(currentState: ChangeNameDialogView.PendingNameState, event: Source): ChangeNameDialogView {
        return when (event) {
            is Source.Pair, is Source.Deferred -> currentState
            is Source.Single -> ChangeNameDialogView.ErrorMessageState(event.value ?: "Unknown")
            is Source.Named -> ChangeNameDialogView.ConfirmedNameState(currentState.name)
        }
    }
}
