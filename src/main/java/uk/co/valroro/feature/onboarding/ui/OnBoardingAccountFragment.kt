/*
 * Runs the account step of onboarding: each edit-account event makes the view model fetch the
 * onboarding state, and the paired result decides what happens next. A success moves on only for
 * an event not yet handled, either finishing the activity or swapping in the web-view walkthrough,
 * while a failure shows an error snackbar.
 */
package uk.co.valroro.feature.onboarding.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.divider.SnackbarHelper
import app.core.data.SingleUseEvent
import app.onboarding.EditAccountView
import app.onboarding.OnBoardingWebViewFragment
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import onboarding.OnBoardingState
import onboarding.OnBoardingStateSource
import uk.co.valroro.cvgnation.R

internal abstract class OnBoardingAccountFragment : Fragment(R.layout.fragment_on_boarding_account) {

    /**
     * Must be assigned before onViewCreated, which reads it to create the view bound to
     * R.id.edit_account_view.
     */
    lateinit var editAccountViewInflator: EditAccountView.EditAccountViewFactory
    private lateinit var editAccountView: EditAccountView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        editAccountView = editAccountViewInflator.create(R.id.edit_account_view)

        val model: OnBoardingAccountViewModel by viewModels()

        val snackbarHelper = SnackbarHelper(view)

        // Each event starts a new fetch, and its result arrives through model.state rather than
        // through this observer.
        editAccountView.events.observe(viewLifecycleOwner) { model.subscribe() }

        mapToResultState(model)
            .observe(viewLifecycleOwner) { (editAccountEvent, statusOrError) ->
                statusOrError.fold(
                    onSuccess = {
                        if (editAccountEvent
                                .contentIfNotHandled != null
                        ) {
                            handleResult(it)
                        }
                    },
                    onFailure = {
                        snackbarHelper.showError(it)
                    }
                )
            }
    }

    private fun handleResult(state: OnBoardingState) {
        // A completed walkthrough returns RESULT_OK with no data intent, which
        // IntentContract.parseResult turns into success(null). Otherwise this fragment is replaced
        // in android.R.id.content by the walkthrough.
        if (state.walkthroughOnBoardingCompleted) {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        } else {
            parentFragmentManager
                .beginTransaction()
                .replace(
                    android.R.id.content,
                    OnBoardingWebViewFragment.Default()
                )
                .commit()
        }
    }

    class OnBoardingAccountViewModel(
        private val getOnOnBoardingState: OnBoardingStateSource
    ) : ViewModel() {

        /**
         * Starts as an already disposed instance, so onCleared can dispose it even if subscribe
         * was never called.
         */
        private var disposable: Disposable = Disposables.disposed()

        private val mutableState = MutableLiveData<Result<OnBoardingState>>()
        val state: LiveData<Result<OnBoardingState>> = mutableState

        override fun onCleared() {
            disposable.dispose()
        }

        /**
         * postValue lets the source emit from any thread.
         */
        fun subscribe() {
            disposable = getOnOnBoardingState()
                .subscribeBy(
                    onError = { mutableState.postValue(Result.failure(it)) },
                    onSuccess = { mutableState.postValue(Result.success(it)) }
                )
        }
    }

    // Pairs each edit-account event with every state emitted by the model after it.
    private fun mapToResultState(model: OnBoardingAccountViewModel) : LiveData<Pair<SingleUseEvent<Unit>, Result<OnBoardingState>>> {
        // On each new event, switchMap drops the previous event's mapping. Because model.state is
        // a LiveData, the new mapping also re-emits any state it already holds, pairing that state
        // with the fresh event.
        return editAccountView.events.switchMap { events ->
            model.state.map { state ->
                events to state
            }
        }
    }

    class EntryFragment : OnBoardingAccountFragmentBase()
}
