/*
 * Drives the invite screen by holding the invite text and link in LiveData, loading the referral
 * link from the account repository and gating share and copy on a LinkState. loadLink sets the
 * state to LOADING, then to COPY on success, or to RETRY on failure or when offline. withModel
 * runs a share or copy only in COPY, starts a reload in RETRY and reports an error in LOADING.
 * Subscriptions go into trash and are cleared with the ViewModel.
 */
package invite

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.redirect.ConnectivityChecker
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.trash.RequestTrash
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.feature.analytics.InviteTracker

class InviteViewModel(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val inviteTracker: InviteTracker,
    private val network: ConnectivityChecker
) : ViewModel(), MessagePipe, RequestTrash {

    /**
     * Each load subscription is added here, so onCleared disposes any request that is still
     * running.
     */
    override val trash: CompositeDisposable = CompositeDisposable()
    private val message = MutableLiveData<MessagePipe.Message>()

    override fun getMessage() = message

    val model = MutableLiveData<InviteModel>()

    val state = MutableLiveData<LinkState>()

    /**
     * Emits the finished share text from shareInvite to whoever subscribes.
     */
    val linkSubject: PublishRelay<String> = PublishRelay.create()

    /**
     * The state starts in COPY, so a share or copy before any load uses the empty default link.
     */
    init {
        model.value = InviteModel().withShareText(application)
        state.value = LinkState.COPY
    }

    private val currentModel: InviteModel
        get() = model.value ?: InviteModel()

    fun shareInvite() = withModel {
        // The share text resource is formatted with the app name and the loaded link, in that
        // order.
        val link = application.getString(R.string.share_invite, application.getString(R.string.app_name), it.link)
        linkSubject.accept(link)
        inviteTracker.inviteLinkShare()
    }

    fun retryLoad() {
        loadLink()
    }

    override fun onCleared() {
        trash.clear()
    }

    fun copyLink() = withModel {
        val cm = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val label =
            application.getString(R.string.invite_link) //label of clipboard items, so user knows what was copied
        val text = model.value?.link ?: ""
        val clip = ClipData.newPlainText(label, text)
        cm?.setPrimaryClip(clip)

        val message = application.getString(R.string.invitation_link_copied)
        postMessage(message, MessagePipe.SnackBarStyle.GREEN)
        inviteTracker.inviteLinkCopy()
    }

    fun loadLink() {
        if (isOffline()) {
            state.value = LinkState.RETRY
            return
        }
        state.value = LinkState.LOADING

        // Work runs on the IO scheduler and results come back on the main thread, where setting
        // LiveData values is allowed.
        val disposable = accountRepository.referralInviteLink()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ either ->
                state.value = either.switch(
                    { error ->
                        onError(error)
                        LinkState.RETRY
                    },
                    {
                        // A response without invite_link stores an empty URL but still moves to
                        // COPY.
                        val url = it.invite_link?.url ?: ""
                        model.value = currentModel.withUrl(url)
                        LinkState.COPY
                    }
                )

            }, {
                // A stream error calls onError with a block that returns LOADING, then moves to
                // RETRY so the next share or copy reloads the link.
                onError(it) {
                    LinkState.LOADING
                }
                state.value = LinkState.RETRY
            })
        trash.add(disposable)
    }

    fun withModel(
        function: (model: InviteModel) -> Unit
    ) {
        // A null state counts as COPY.
        val linkState = state.value ?: LinkState.COPY
        when (linkState) {
            LinkState.COPY -> function(currentModel)
            // In RETRY the action is dropped and only a reload starts, so the user must act again
            // once the link arrives.
            LinkState.RETRY -> loadLink()
            else -> onError(
                BasicError(1, application.getString(R.string.link_not_loaded))
            )
        }
    }


    /**
     * Besides returning the answer, this posts the no-connection message when the checker reports
     * no network.
     */
    private fun isOffline(): Boolean {
        return if (!network.isConnected()) {
            postNoInternetConnection()
            true
        } else {
            false
        }
    }
}
