/*
 * Dialog that asks the user to confirm their email, offering a resend, a support email and an
 * account reload. Tapping resend hides the link behind a progress bar and calls the view model.
 * The view model runs the resender on the IO scheduler and posts a one-shot Result event, which
 * the fragment observes to restore the link and show a snackbar. The main button reloads the user
 * through RefreshUserAccount and closes the dialog. Injected fields must be set before
 * onViewCreated, because the lazy view model and RefreshUserAccount read them there.
 */
package uk.co.valroro.feature.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.EmailConfirmationChecker
import app.account.EmailConfirmationResender
import app.divider.SnackbarHelper
import app.core.data.SingleUseEvent as Event
import app.core.data.observeEvent
import app.nav.SupportEmailIntent
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.account.AccountRepository

abstract class EmailConfirmationFragment : DialogFragment() {

  /**
   * Fetched with EntryPoints.get in checkEmailConfirmed, so code outside injection can reach the
   * checker.
   */
  interface EmailConfirmationDependencies {
    fun getCheckConfirmedEmail(): EmailConfirmationChecker
  }

  class EmailConfirmationDialog : EmailConfirmationFragmentBase()

  /**
   * Every lookup is asserted non-null, so the inflated layout must contain each of these ids or
   * view setup throws.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val resendConfirmEmailButton = view.findViewById<Button>(R.id.button)!!
    val contactSupportLink = view.findViewById<TextView>(R.id.email_contact_support_link)!!
    val resendEmailLink = view.findViewById<TextView>(R.id.email_resend_link)!!
    val resendEmailProgress = view.findViewById<ProgressBar>(R.id.email_resend_progress)!!
    val emailConfirmationDesc = view.findViewById<TextView>(R.id.email_sent_desc)!!
    val headerTitle = view.findViewById<TextView>(R.id.headerTitle)!!

    /**
     * Used here only through the direct refresh() call in the button click below.
     */
    val refreshUserAccount = RefreshUserAccount(accountRepository, checkConfirmedEmail)

    snackBars = SnackbarHelper(view)

    /**
     * The dialog closes at once; it does not wait for the reload to finish.
     */
    resendConfirmEmailButton.setOnClickListener {
      refreshUserAccount.refresh()
      dismiss()
    }

    headerTitle.text = getString(R.string.email_confirmation_title)
    /**
     * If the repository holds no cached user, the email format argument is null.
     */
    emailConfirmationDesc.text = getString(R.string.email_sent_desc, viewModel.getUserEmail())

    /**
     * Each result restores the resend link that the click handler below hid.
     */
    viewModel.result.observeEvent(viewLifecycleOwner) { result ->
      resendEmailProgress.visibility = View.INVISIBLE
      resendEmailLink.visibility = View.VISIBLE

      // onFailure returns the same Result, so the chain checks both branches, and exactly one of
      // them shows a snackbar.
      result
        .onFailure { snackBars.showMessage(getString(R.string.error_generic)) }
        .onSuccess { snackBars.showResource(R.string.email_confirmation_email_sent) }
    }

    /**
     * An invisible view takes no taps, so no second request starts until the observer above shows
     * the link again.
     */
    resendEmailLink.setOnClickListener {
      resendEmailProgress.visibility = View.VISIBLE
      resendEmailLink.visibility = View.INVISIBLE
      viewModel.resendEmailConfirmation()
    }

    contactSupportLink.setOnClickListener {
      val email = getString(R.string.forgot_pasword_email_support)
      startActivity(SupportEmailIntent.create(email, "", "", ""))
      dismiss()
    }
  }


  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment framework attaches the returned view itself.
    return inflater.inflate(R.layout.dialog_email_confirmation, container, false)
  }

  /**
   * The provider's get is handed to the factory as the way to build the view model when none is
   * stored yet.
   */
  @Inject lateinit var viewModelProvider: Provider<EmailConfirmationViewModel>

  /**
   * Assigned in onViewCreated before the result observer is registered, which reads it.
   */
  private lateinit var snackBars: SnackbarHelper

  @Inject
  lateinit var accountRepository: AccountRepository

  @Inject
  lateinit var checkConfirmedEmail: EmailConfirmationChecker

  /**
   * Built on first access in onViewCreated and stored against this fragment, so it lasts across
   * recreation of the view.
   */
  private val viewModel: EmailConfirmationViewModel by lazy {
    ViewModelProvider(
      this,
      ViewModelFactory(viewModelProvider::get)
    )[EmailConfirmationViewModel::class.java]
  }

  class EmailConfirmationViewModel(
    private val accountRepository: AccountRepository,
    private val sendEmailConfirmation: EmailConfirmationResender
  ) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val mutableResult = MutableLiveData<Event<Result<Boolean>>>()
    val result: LiveData<Event<Result<Boolean>>> = mutableResult

    public override fun onCleared() {
      disposables.clear()
    }

    fun getUserEmail() = accountRepository.latestUserInstance()?.email

    /**
     * Each call starts its own request; the callbacks run off the main thread, so the result is
     * sent with postValue.
     */
    fun resendEmailConfirmation() {
      sendEmailConfirmation.resendEmailConfirmation()
        .subscribeOn(Schedulers.io())
        .subscribeBy(
          onError = { e -> mutableResult.postValue(Event(Result.failure(e))) },
          onSuccess = { result -> mutableResult.postValue(Event(Result.success(result))) }
        )
        .addTo(disposables)
    }
  }

  class RefreshUserAccount(
    private val accountRepository: AccountRepository,
    private val checkConfirmedEmail: EmailConfirmationChecker
  ) : LifecycleEventObserver {

    /**
     * Starts already disposed, so ON_DESTROY can dispose it even when refresh never subscribed.
     */
    private var subscription: Disposable = Disposables.disposed()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
      if (event == Lifecycle.Event.ON_RESUME) refresh()
      if (event == Lifecycle.Event.ON_DESTROY) subscription.dispose()
    }

    fun refresh() {
      // Skips the reload once the email is already confirmed.
      if (checkConfirmedEmail.isEmailConfirmed()) return
      // Only completion matters here: the loaded user is discarded and errors turn into
      // completion.
      subscription = accountRepository.loadUser()
        .ignoreElement()
        .onErrorComplete()
        .subscribeBy(onError = { Timber.e(it, "Failed to refresh user") })
    }

  }
}
