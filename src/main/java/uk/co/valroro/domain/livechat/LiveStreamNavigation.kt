/*
 * Starts a live stream from a fragment and hands the result back to the caller. It checks
 * connectivity, shows a progress dialog and asks the view model to initialise the stream. When the
 * view model reports success, the broadcast activity is launched through an activity-result
 * launcher, and its outcome goes to the caller's callbacks. LiveStreamNavigation must be added as
 * a lifecycle observer: ON_CREATE registers the launcher and ON_START subscribes to view-model
 * state. The view model posts one-shot events from the io scheduler, and failures open a retry
 * dialog that restarts the flow with the same group key.
 */
package uk.co.valroro.domain.livechat

import dialog.create
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.redirect.ConnectivityChecker
import app.core.data.SingleUseEvent as Event
import app.core.data.observeEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider
import app.dialog.ProgressDialogFragment
import app.divider.SnackbarHelper
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.livechat.data.LiveStreamRepository
import java.util.concurrent.CancellationException
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class LiveStreamNavigation(
    private val fragment: Fragment,
    private val viewModel: LiveStreamViewModel,
    private val network: ConnectivityChecker
) : LifecycleEventObserver {

    /**
     * Holds the dialog from the latest start so the state observer can dismiss it; a newer start
     * overwrites the reference.
     */
    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Kept until the broadcast activity returns; each call to startWhenOnline replaces the
     * previous callbacks, and a null callback means that outcome is ignored.
     */
    private var onSuccess: ((livestreamId: String?, groupKey: String?) -> Unit)? = null
    private var onFailure: (() -> Unit)? = null
    /**
     * Stays null until ON_CREATE, so a Started state delivered earlier is skipped by the safe
     * call.
     */
    private var resultLauncher: ActivityResultLauncher<String?>? = null

    fun startWhenOnline(
        groupKey: String? = null,
        onSuccess: ((livestreamId: String?, groupKey: String?) -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        this.onSuccess = onSuccess
        this.onFailure = onFailure
        val activity = fragment.requireActivity()
        // When offline, only a snackbar is shown; the callbacks are stored but neither is invoked.
        if (network.isConnected()) {
            startLiveStream(groupKey)
        } else {
            SnackbarHelper(activity).showMessage(
                activity.getString(R.string.no_internet_live_streaming)
            )
        }
    }

    private fun observeState() {
        // Reading viewLifecycleOwner requires the fragment's view to exist when ON_START fires.
        // Any delivered state first dismisses the progress dialog.
        viewModel.state.observeEvent(fragment.viewLifecycleOwner) { state ->
            progressDialog?.dismiss()
            when (state) {
                is LiveStreamViewModel.LiveStreamState.Failure -> {
                    // Failure carries only a throwable, so passing null makes the dialog show the
                    // generic message.
                    showError(null, state.groupKey)
                }
                is LiveStreamViewModel.LiveStreamState.Error -> {
                    showError(state.message, state.groupKey)
                }
                is LiveStreamViewModel.LiveStreamState.Started -> {
                    // The group key becomes the contract input, which builds the broadcast
                    // activity intent.
                    resultLauncher?.launch(state.groupKey)
                }
            }
        }
    }

    private fun showError(message: String?, groupKey: String?) {
        val activity = fragment.requireActivity()
        activity.create {
            it.title(activity.getString(R.string.livestream_live_streaming_title))
            it.message(message ?: activity.getString(R.string.something_wrong))
            it.positiveButton(activity.getString(R.string.retry))
            it.negativeButton(activity.getString(R.string.cancel_button))
            it.onPositive {
                // Retry calls startLiveStream directly with the group key carried by the failed
                // state, so it does not repeat the connectivity check.
                startLiveStream(groupKey)
            }
        }.show()
    }

    private fun startLiveStream(groupKey: String?) {
        val progressDialog = ProgressDialogFragment.newInstance(false)
        // Shown in the child fragment manager under the tag "progress" and dismissed by
        // observeState once any state arrives.
        progressDialog.show(fragment.childFragmentManager, "progress")
        this.progressDialog = progressDialog
        // No result is returned here; the outcome comes back asynchronously through
        // viewModel.state.
        viewModel.startStream(groupKey = groupKey)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            // Registration happens on ON_CREATE, which satisfies the rule that result launchers
            // must be registered before the fragment is started.
            resultLauncher = fragment.registerForActivityResult(LiveStreamResultContract(), ::handleResult)
        }
        if (event == Lifecycle.Event.ON_START) {
            observeState()
        }
    }

    private fun handleResult(result: Result<Pair<String?, String?>>) {
        // A success carries the id and group key read from the returned intent; any cancellation
        // arrives as a failure.
        result.fold(
            onSuccess = { (livestreamId, groupKey) ->
                onSuccess?.invoke(livestreamId, groupKey)
            },
            onFailure = { onFailure?.invoke() }
        )
    }

    class LiveStreamResultContract : ActivityResultContract<String?, Result<Pair<String?, String?>>>() {

        override fun createIntent(context: Context, input: String?) =
            ArtistBroadcastActivity2.createIntent(context, groupKey = input)

        /**
         * RESULT_OK with a missing intent or missing extras still succeeds, with null values in
         * the pair; every other code, including cancel, maps to a failure holding
         * CancellationException.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result<Pair<String?, String?>> =
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val livestreamId = intent?.getStringExtra("livestream_id")
                    val groupKey = intent?.getStringExtra("group_key_param")
                    Result.success(livestreamId to groupKey)
                }
                else -> Result.failure(CancellationException())
            }
    }

    class LiveStreamViewModel(
        private val liveStreamRepository: LiveStreamRepository
    ) : ViewModel() {

        /**
         * Each outcome of startStream keeps the group key, so a retry can reuse it.
         */
        sealed class LiveStreamState {

            data class Started(
                val groupKey: String? = null
            ) : LiveStreamState()

            data class Error(val message: String, val groupKey: String?) : LiveStreamState()

            data class Failure(val throwable: Throwable, val groupKey: String?) : LiveStreamState()
        }

        /**
         * Disposed in onCleared, which stops any stream request still in flight when the view
         * model is destroyed.
         */
        private val disposables = CompositeDisposable()

        /**
         * postValue is used because the subscriber callbacks run on the io thread; wrapping each
         * state in Event lets observeEvent treat it as a one-off.
         */
        private val mutableState = MutableLiveData<Event<LiveStreamState>>()
        val state: LiveData<Event<LiveStreamState>> = mutableState

        override fun onCleared() = disposables.dispose()

        /**
         * Each call adds a new subscription, and earlier requests are not cancelled.
         */
        fun startStream(groupKey: String?) {
            // Runs the request on the io scheduler and publishes each outcome as a one-off event.
            liveStreamRepository.initLiveStream()
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = { error ->
                        Timber.e(error, "Failed to start live stream")
                        mutableState.postValue(
                            Event(
                                LiveStreamState.Failure(
                                    throwable = error,
                                    groupKey = groupKey
                                )
                            )
                        )
                    },
                    onNext = { response ->
                        response.switch(
                            {
                                // The first switch branch is treated as an error response, and its
                                // errorMessage becomes the dialog text.
                                mutableState.postValue(
                                    Event(
                                        LiveStreamState.Error(
                                            message = it.errorMessage,
                                            groupKey = groupKey
                                        )
                                    )
                                )
                            },
                            {
                                // The second switch branch means the stream was initialised, so
                                // the fragment may launch the broadcast activity.
                                mutableState.postValue(
                                    Event(
                                        LiveStreamState.Started(
                                            groupKey = groupKey
                                        )
                                    )
                                )
                            }
                        )
                    }
                )
                .addTo(disposables)
        }
    }

    /**
     * Exposes what an injection graph must supply to build LiveStreamNavigation: a view-model
     * provider and a connectivity checker.
     */
    interface LiveStreamDependencies {

        fun viewModelProvider(): Provider<LiveStreamViewModel>

        fun connectivityChecker(): ConnectivityChecker
    }
}
