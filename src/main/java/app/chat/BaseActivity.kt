/*
 * Base for live-stream screens. Injection fills the repositories and storage once the context
 * becomes available, so they are still unset in constructors and field initialisers. onResume
 * attaches the live-stream repository. onPause detaches it and clears every subscription made
 * through subscribeTo, so those streams run only while the screen is in the foreground and must be
 * subscribed again after each resume. By default, errors appear as a long toast with the
 * throwable's message.
 */
package app.chat

import android.widget.Toast
import androidx.annotation.StringRes
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage
import uk.co.valroro.domain.livechat.data.LiveStreamRepository
import app.injection.BaseActivity as ThemedActivity

/**
 * A screen of the live-stream part: it follows the live-stream control channels while it is in the
 * foreground, gives its subclass the account and live-stream repositories, and shows toasts. The activity's
 * component fills its members once its context is available.
 */
abstract class BaseActivity : ThemedActivity(), GeneratedComponentManager<Any> {

    lateinit var liveStreamRepository: LiveStreamRepository
    lateinit var accountRepository: AccountRepository
    lateinit var localDataStorage: LocalDataStorage

    /**
     * Lazy, so the manager is created on the first generatedComponent call, which the injection
     * listener makes.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    private val subscriptions = CompositeDisposable()

    init {
        // Runs once the context exists. The cast throws ClassCastException if the generated
        // component is not a chat.ChatActivityInjector.
        addOnContextAvailableListener { (generatedComponent() as chat.ChatActivityInjector).inject(this) }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    fun liveStreamRepository() = liveStreamRepository

    fun accountRepository() = accountRepository

    /**
     * Returns localDataStorage.
     */
    fun accountActions() = localDataStorage

    override fun onResume() {
        super.onResume()
        liveStreamRepository.attach()
    }

    override fun onPause() {
        super.onPause()
        liveStreamRepository.detach()
        // clear rather than dispose, so the composite still accepts new subscriptions after the
        // next resume.
        subscriptions.clear()
    }

    override fun onDestroy() {
        // Subclasses that override clearSubscriptions have their version run here on destroy as
        // well.
        clearSubscriptions()
        super.onDestroy()
    }

    /** Observes [observable] on the main thread until the screen leaves the foreground. */
    fun <T : Any> subscribeTo(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        // A subscription made while paused stays active until the next onPause or onDestroy clears
        // it.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError).addTo(subscriptions)
    }

    open fun clearSubscriptions() = subscriptions.clear()

    /**
     * A throwable with a null message produces an empty toast.
     */
    open fun handleError(th: Throwable) = showErrorToast(th.message ?: "")

    fun showToast(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun showErrorToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    /**
     * These hooks do nothing unless a subclass overrides them.
     */
    open fun handleDeepLink(arguments: DeepLinkArguments?) {
    }

    open fun onLiveStreamChanged(isPremium: Boolean, streamId: String, groupKey: String?) {
    }
}
