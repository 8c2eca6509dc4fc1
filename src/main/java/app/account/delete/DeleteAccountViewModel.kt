/*
 * Loads the delete-account page and runs account deletion, publishing each outcome as a Kotlin
 * Result through LiveData. load() maps the purchase supplier's result through the page factory
 * into page. deleteAccount() passes the action's result into events, wrapped as an Event. Both
 * subscriptions share one CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package app.account.delete

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.PurchaseSupplier
import io.reactivex.disposables.CompositeDisposable
import events.Event
import events.setFromResult
import javax.inject.Provider
import app.result.Result as DeleteAccountResult
import app.result.ResultFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.feature.settings.account.ui.DeleteAccountPageFactory

class DeleteAccountViewModel(
    private val deleteAccountPageFactory: DeleteAccountPageFactory,
    private val getPaywall: PurchaseSupplier,
    private val deleteAccountAction: ResultFunction
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private val mutablePage = MutableLiveData<Result<DeleteAccountPage>>()
    val page: LiveData<Result<DeleteAccountPage>> = mutablePage

    private val mutableEvents = MutableLiveData<Event<Result<DeleteAccountResult>>>()
    val events: LiveData<Event<Result<DeleteAccountResult>>> = mutableEvents

    companion object {

        /**
         * Builds every ViewModel from the injected provider and ignores the requested class.
         * Because the cast is unchecked, a mismatched type only fails where the caller uses the
         * result.
         */
        fun factory(viewModelProvider: Provider<DeleteAccountViewModel>): ViewModelProvider.Factory {
            return object: ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T: ViewModel> create(modelClass: Class<T>): T {
                    return viewModelProvider.get() as T
                }
            }
        }
    }

    override fun onCleared() {
        // clear() cancels running calls but leaves the container reusable, unlike dispose().
        compositeDisposable.clear()
    }

    fun deleteAccount(deleteContent: Boolean) {
        // No scheduler is set here, so the callbacks run on whatever thread the action's stream
        // delivers on. Errors are logged before the failure is published.
        deleteAccountAction(deleteContent)
            .subscribeBy(
                onError = {Timber.e(it, "Failed to delete account") ; mutableEvents.setFromResult(Result.failure(it))},
                onSuccess = {mutableEvents.setFromResult(Result.success(it))}
            )
            .addTo(compositeDisposable)
    }

    fun load() {
        getPaywall
            .invoke()
            .map(deleteAccountPageFactory::buildPage)
            .subscribeBy(
                onError = {Timber.e(it, "Failed to load paywall data") ; mutablePage.value = Result.failure(it)},
                onSuccess = {mutablePage.value = Result.success(it)}
            )
            .addTo(compositeDisposable)
    }
}
