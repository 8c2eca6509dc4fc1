/*
 * Decides whether to show an email digest prompt or modal for a group feed, based on marketing
 * preferences from the account repository. checkDigestEmailStatus and every digest button in the
 * prompt go through setDigestEmail or the status fetch, and each reply is run through
 * parseMarketingData. That method updates groupStateLiveData, which holds the prompt wall entry or
 * null, and marketingLiveData, which carries a one-shot Event asking for the modal. Repositories
 * come lazily from a Hilt entry point, and all subscriptions are kept in disposables.
 */
package app.feed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.feed.wall.WallEntry
import dagger.hilt.android.EntryPointAccessors
import emaildigest.EmailDigestListener
import emaildigest.EmailDigestWallWidgetVM
import events.Event
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.app.AppRepository

class MarketingViewModel(
   private val application: Application,
   private var group: Group?
) {

    interface MarketingComponent {
        val appRepository: AppRepository
        val accountRepository: AccountRepository
    }

    private val component = lazy(LazyThreadSafetyMode.NONE) { EntryPointAccessors.fromApplication(application, MarketingComponent::class.java) }
    internal fun getComponent(): MarketingComponent {
        return component.value
    }

    val disposables = CompositeDisposable()
    val marketingLiveData = MutableLiveData<Event<Boolean>>()
    val groupStateLiveData = MutableLiveData<WallEntry>()
    val messageCount = MutableLiveData<Int>()

    val callback: EmailDigestListener = object : EmailDigestListener {
        // Enabling sets digest plus events and partners to true, then posts the string resource id
        // of the confirmation message, not the text.
        override fun onEnableClicked(emailDigestWallWidgetVM: EmailDigestWallWidgetVM) {
            setDigestEmail(emailGroups = true, enableEmail = true)
            messageCount.value = R.string.email_updates_enabled
        }

        override fun onDismissClicked(emailDigestWallWidgetVM: EmailDigestWallWidgetVM) {
            // Dismiss only sends digest true; the other preference arguments stay null.
            setDigestEmail(emailGroups = true)
            clearGroupState()
        }

        override fun onDisableClicked(emailDigestWallWidgetVM: EmailDigestWallWidgetVM) {
            setDigestEmail(emailGroups = true, enableEmail = false)
            clearGroupState()
        }
    }

    fun checkDigestEmailStatus() {
        val appFeatures = getComponent().appRepository.appFeatures()
        // With email notifications off in the app features no request is made and all LiveData
        // stay untouched.
        if (!appFeatures.isEmailNotificationEnabled()) {
            return
        }

        val disposable = getComponent()
           .accountRepository
           .getDigestEmailStatus()
           .subscribeBy(
              onError = DigestEmailErrorLogger,
              onSuccess = { marketingData ->
                parseMarketingData(marketingData)
              })
        disposables.add(disposable)
    }

    internal fun clearGroupState() {
        groupStateLiveData.value = null
    }

    internal fun parseMarketingData(marketingData: MarketingPreferences) {
        // When already opted in, an existing prompt entry is re-checked by handleGroupState; with
        // no current entry nothing happens here.
        if (marketingData.globalOptIn) {
            groupStateLiveData.value?.run {
                handleGroupState(this)
            }
        } else if (!marketingData.globalOptInCanAsk) {
            clearGroupState()
        }
        group?.let { group ->
            if (group.onefeed) {
                if (marketingData.globalOptInCanAsk) {
                    showGroupPrompt()
                }
                if (marketingData.globalOptInCanAskModal) {
                    // Both flags can be true together, so the prompt and the modal may be shown
                    // from one reply.
                    showModal()
                }
            }
        }
    }

    fun showGroupPrompt() {
        val viewModel = EmailDigestWallWidgetVM(listener = callback)
        groupStateLiveData.value = WallEntry.EmailDigestWallEntry(viewModel)
    }

    internal fun handleGroupState(groupState: WallEntry) {
        (groupState.getWidget() as? EmailDigestWallWidgetVM)?.let {
            if (it.isHidden()) {
                clearGroupState()
            } else {
                // A visible widget is reset and the same entry is posted again so observers redraw
                // it.
                it.reset()
                groupStateLiveData.value = groupState
            }
        }
    }

    internal fun showModal() {
        marketingLiveData.value = Event(true)
    }

    /**
     * Maps emailGroups to digest, emailFollowing to newsletter, emailGoLive to offers, and
     * enableEmail to both events and partners; callers here never pass emailFollowing or
     * emailGoLive.
     */
    internal fun setDigestEmail(emailGroups: Boolean? = null, emailFollowing: Boolean? = null, emailGoLive: Boolean? = null, enableEmail: Boolean? = null) {
        val disposable = getComponent()
           .accountRepository
           .setDigestEmailStatus(
              digest = emailGroups,
              newsletter = emailFollowing,
              offers = emailGoLive,
              events = enableEmail,
              partners = enableEmail
           )
           .subscribeBy(onError = SetDigestEmailErrorLogger, onSuccess = { marketingData ->
              parseMarketingData(marketingData)
           })
        disposables.add(disposable)
    }

    internal fun setGroup(group: Group?) {
        // Only affects later calls to parseMarketingData; the current prompt is not recomputed.
        this.group = group
    }

    /**
     * A singleton function object, so the same logger instance is passed to every subscription.
     */
    private object DigestEmailErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            Timber.e(error, "getDigestEmailStatus()")
        }
    }

    private object SetDigestEmailErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            Timber.e(error, "setDigestEmailStatus()")
        }
    }

}
