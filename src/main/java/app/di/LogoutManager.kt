/*
 * Coordinates logout. logOut registers an observer tied to the activity, then performLogout sends
 * the installation id to the API logout and afterwards runs ClearAppData. It posts a
 * SingleUseEvent on the main thread whether this chain succeeds or fails. The observer restarts
 * navigation to startup, runs the caller's callback and disposes the shared subscription. Because
 * the disposable field is shared, each new logout disposes any pending one first.
 */
package app.di

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.core.data.SingleUseEvent
import app.core.data.observeEvent
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.nav.AppNavigator
import timber.log.Timber
import java.lang.ref.WeakReference
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.repository.account.AccountRepository

class LogoutManager(
    val clearAppData: ClearAppData,
    val accountRepository: AccountRepository,
    val installation: Installation
) {

    /**
     * Mutable, so assigning it changes the navigator that later logOut calls build from their
     * activity.
     */
    var dialogFactory: (FragmentActivity) -> AppNavigator = { AppNavigator.create(it) }

    private val logoutEvent = MutableLiveData<SingleUseEvent<Unit>>()

    /**
     * Starts disposed so that the first dispose in performLogout does nothing.
     */
    private var disposable: Disposable = Disposables.disposed()

    fun logOut(activity: FragmentActivity, onLogOut: () -> Unit = {}) {
        // Held by the observer, which the activity's lifecycle removes, so the navigator stays alive
        // while a logout is pending but does not outlive the activity.
        val dialog = dialogFactory(activity)
        val dialogReference = WeakReference(dialog)
        logoutEvent.observeEvent(activity) {
            dialog.restartToStartup()
            onLogOut.invoke()
            dialogReference.clear()
            disposable.dispose()
        }

        performLogout()
    }

    /**
     * A throw here skips both the API call and ClearAppData and reaches onError, which still posts
     * the logout event.
     */
    private fun loadInstallationId(): String {
        val installationId = installation.getInstallationId()
        Timber.d("We found installation id")
        return installationId
    }

    private fun onInstallationIdError() {
        Timber.d("We failed to find installation id")
    }

    private fun logCleanupSuccess() {
        Timber.d("Success to clean up app state")
    }

    private fun performLogout() {
        Timber.d("We are cleaning app state and logging out")
        // Cancels any earlier logout still running, so only the latest chain posts the event.
        disposable.dispose()

        // When the callable yields no value, the Maybe completes empty: doOnComplete logs it and
        // flatMapCompletable is skipped, so data is still cleared.
        disposable = Maybe.fromCallable { loadInstallationId() }
            .doOnComplete { onInstallationIdError() }
            .flatMapCompletable { installationId ->
                accountRepository.logout(installationId)
                    .subscribeOn(Schedulers.io())
                    .flatMap { result -> Observable.fromCallable { result.getOrThrow() } }
                    .doOnSubscribe {
                        Timber.d("Trying to log out the user on the API")
                    }
                    .doOnNext {
                        Timber.d("Success to log out the user on the API")
                    }
                    .doOnError {
                        // An API failure is only logged, and onErrorComplete then lets local
                        // cleanup go ahead without it.
                        Timber.w(it, "Failed to log out the user on the API")
                    }
                    .ignoreElements()
                    .onErrorComplete()
            }
            .andThen(
                clearAppData()
                    .doOnComplete { logCleanupSuccess() }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onComplete = { logoutEvent.value = SingleUseEvent(Unit) }, onError = {
                logoutEvent.value = SingleUseEvent(Unit)
                Timber.e(it, "Failed to log out")
            })
    }

}
