/*
 * Runs onboarding for a fragment or activity that registers this object as a lifecycle observer.
 * On ON_CREATE it gets a view model scoped to that owner and observes its two single-use event
 * streams. start and startAccountFlow store the caller's callback and ask the view model for data.
 * The answers either launch the onboarding activity in a mode or go straight to the callback.
 * Results of a launched activity reach the same callback as Onboarded or Dismissed. Both start
 * methods depend on ON_CREATE having run, since until then the view model is null and the request
 * is skipped.
 */
package uk.co.valroro.feature.onboarding.ui

import app.core.data.SingleUseEvent
import app.core.data.observeEvent
import app.core.data.postEvent
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.divider.SnackbarHelper
import io.reactivex.rxkotlin.subscribeBy
import androidx.webkit.WebViewFeature
import io.reactivex.disposables.Disposables
import onboarding.OnBoardingState
import onboarding.OnBoardingStateSource
import timber.log.Timber
import uk.co.valroro.feature.onboarding.ui.OnBoardingActivity.Mode
import uk.co.valroro.feature.onboarding.ui.OnBoardingNavigation.OnBoardingAction.Dismissed
import uk.co.valroro.feature.onboarding.ui.OnBoardingNavigation.OnBoardingAction.Onboarded

/**
 * The constructor argument receives the result-mapping lambda built in init and returns the
 * launcher, so it is called once per instance.
 */
class OnBoardingNavigation internal constructor(activityResultLauncher: ((Result<String?>) -> Unit) -> ActivityResultLauncher<Mode>) :
    LifecycleEventObserver {

    private var activityLauncher: ActivityResultLauncher<Mode>? = null
    /**
     * Each start or startAccountFlow call replaces this, so only the latest caller hears about
     * launches and loads.
     */
    private var resultCallback: ((OnBoardingAction) -> Unit)? = null
    private var viewModel: OnBoardingNavViewModel? = null

    init {
        // A success becomes Onboarded, carrying the returned string as the deep link even when it
        // is null. A failure becomes Dismissed.
        val onBoardingFlowLauncherCallback: (Result<String?>) -> Unit = {
            if (it.isSuccess) {
                resultCallback?.invoke(Onboarded(it.getOrNull()))
            } else {
                resultCallback?.invoke(Dismissed)
            }
        }
        activityLauncher = activityResultLauncher(onBoardingFlowLauncherCallback)
    }

    /**
     * If the account step is incomplete, the activity opens in ACCOUNT mode. If both steps are
     * done, Onboarded is reported with no launch. If only the walkthrough is pending, WALKTHROUGH
     * opens only when the WebView feature is available.
     */
    private fun handleState(state: OnBoardingState) {
        if (state.accountOnBoardingCompleted) {
            if (state.walkthroughOnBoardingCompleted) {
                resultCallback?.invoke(Onboarded())
            } else {
                // The walkthrough is only launched where WEB_MESSAGE_LISTENER is supported
                if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                    activityLauncher?.launch(Mode.WALKTHROUGH)
                } else {
                    resultCallback?.invoke(Onboarded())
                }
            }
        } else {
            activityLauncher?.launch(Mode.ACCOUNT)
        }
    }

    /**
     * Reading value makes the lazy create or fetch the owner's view model. Later reads return the
     * same instance.
     */
    private fun Lazy<OnBoardingNavViewModel>.fragmentViewModel(): OnBoardingNavViewModel {
        return value
    }

    private fun Lazy<OnBoardingNavViewModel>.activityViewModel(): OnBoardingNavViewModel {
        return value
    }

    private fun OnBoardingNavViewModel.observeResult(activity: Activity, owner: LifecycleOwner) {
        result.observeEvent(owner) {
            it.onSuccess { value ->
                handleState(value)
            }.onFailure { throwable ->
                SnackbarHelper(activity).showError(throwable)
                // The error is shown to the user before Dismissed is reported.
                resultCallback?.invoke(Dismissed)
            }
        }
    }

    private fun OnBoardingNavViewModel.observeDeepLink(owner: LifecycleOwner) {
        deepLink.observeEvent(owner) {
            it.onSuccess { isWalkthroughEnabled ->
                if (isWalkthroughEnabled) {
                    activityLauncher?.launch(Mode.WALKTHROUGH)
                } else {
                    resultCallback?.invoke(Onboarded())
                }
            }.onFailure { throwable ->
                Timber.e(throwable, "Failed to open deep link")
                // A failed deep-link load is only logged and still counts as onboarded.
                resultCallback?.invoke(Onboarded())
            }
        }
    }

    fun start(onResult: (OnBoardingAction) -> Unit) {
        resultCallback = onResult
        // Without the WebView feature, the view model is skipped and Onboarded is reported at
        // once, even after ON_DESTROY.
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            viewModel?.loadDeepLink()
        } else {
            onResult(Onboarded())
        }
    }

    fun startAccountFlow(onResult: (OnBoardingAction) -> Unit) {
        resultCallback = onResult
        viewModel?.loadState()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            if (source is Fragment) {
                val activity = source.requireActivity()
                val lazyRequest = source.viewModels<OnBoardingNavViewModel>()
                viewModel = lazyRequest.fragmentViewModel()
                // For a fragment, state results are observed against the activity's lifecycle,
                // while deep-link results use the fragment's.
                lazyRequest.fragmentViewModel().observeResult(activity, activity)
                lazyRequest.fragmentViewModel().observeDeepLink(source)
            }
            if (source is ComponentActivity) {
                val lazyRequest = source.viewModels<OnBoardingNavViewModel>()
                viewModel = lazyRequest.activityViewModel()
                lazyRequest.activityViewModel().observeResult(source, source)
                lazyRequest.activityViewModel().observeDeepLink(source)
            }
        }
        // After destroy, any call that needs the view model or the launcher does nothing.
        if (event == Lifecycle.Event.ON_DESTROY) {
            activityLauncher = null
            viewModel = null
        }
    }

    sealed interface OnBoardingAction {
        data class Onboarded(val deepLink: String? = null) : OnBoardingAction
        object Dismissed : OnBoardingAction
    }

    /**
     * Each load sends one outcome as a single-use event, so an observer handles it once.
     */
    class OnBoardingNavViewModel(private val getOnBoardingStateStatus: OnBoardingStateSource) : ViewModel() {

        private val mutableResult = MutableLiveData<SingleUseEvent<Result<OnBoardingState>>>()
        val result: LiveData<SingleUseEvent<Result<OnBoardingState>>> = mutableResult

        private val mutableDeepLink = MutableLiveData<SingleUseEvent<Result<Boolean>>>()
        val deepLink: LiveData<SingleUseEvent<Result<Boolean>>> = mutableDeepLink

        /**
         * These start out already disposed, so the first dispose in a load method has no effect.
         */
        private var stateDisposable = Disposables.disposed()
        private var deepLinkDisposable = Disposables.disposed()

        override fun onCleared() {
            deepLinkDisposable.dispose()
            stateDisposable.dispose()
        }

        fun loadDeepLink() {
            // Cancelling the previous subscription means repeated calls leave only the newest load
            // able to post.
            deepLinkDisposable.dispose()
            // subscribeBy receives the error handler first and the success handler second.
            deepLinkDisposable = getOnBoardingStateStatus()
                .subscribeBy({
                    mutableDeepLink.postEvent(Result.failure(it))
                }, {
                    // Only the walkthroughEnabled flag is forwarded, not the whole state.
                    mutableDeepLink.postEvent(Result.success(it.walkthroughEnabled))
                })
        }

        fun loadState() {
            // Same replacement rule as loadDeepLink, but the full state is posted for handleState.
            stateDisposable.dispose()
            stateDisposable = getOnBoardingStateStatus()
                .subscribeBy({
                    mutableResult.postEvent(Result.failure(it))
                }, {
                    mutableResult.postEvent(Result.success(it))
                })
        }
    }
}
