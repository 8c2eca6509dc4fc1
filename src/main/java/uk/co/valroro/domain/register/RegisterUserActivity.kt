/*
 * Runs a sign-in screen that either offers email and password registration and login, or swaps the
 * form for a single-sign-on button when the toggle is on. One title, two fields and two action
 * buttons are rewired in place by showRegisterMode and showLoginMode. Input goes to
 * LoginViewModel, whose LiveData streams are handled in observeViewModel. A created account is
 * logged in at once with the same field values. An authenticated user is sent through legal
 * documents, device registration, an optional paywall and onboarding before the main screen opens,
 * while emailErrorShown carries state from the register-error observer to the login-error
 * observer.
 */
package uk.co.valroro.domain.register

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputLayout

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

import actionbar.ActionBarPresenter
import actionbar.ActionBarSettings
import app.analytics.EventLogger
import app.injection.BaseActivity
import dialog.create as alertDialog
import gcm.GcmManager
import app.core.data.observeEvent as observeWith
import app.login.LoginViewModel
import app.onboarding.appOnBoardingNavigation as activityOnBoardingNavigation
import paywall.PaywallNavigation
import paywall.activityPaywallNavigation
import javax.inject.Provider
import app.divider.SnackbarHelper
import app.styling.appComponent
import app.styling.withAlpha
import timber.log.Timber
import app.nav.AppNavigator
import ui.ToastHelper
import validation.isValidEmail
import profile.form.isValidEmail as isValidEmailAddress
import validation.isValidLoginPassword
import validation.isValidRegisterPassword
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import view.onClick
import view.setButtonEnabled

import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.feature.sso.FeatureToggle
import uk.co.valroro.feature.sso.SSOAuthenticator
import uk.co.valroro.feature.sso.registerSsoAuthenticator

abstract class RegisterUserActivity : BaseActivity() {

  /**
   * These are property initializers, so they run before onCreate. paywallHelper and
   * onBoardingNavigation are used only in handleAuthResult, and ssoAuthenticator only in setupSso.
   */
  private val paywallHelper = activityPaywallNavigation()
  private val onBoardingNavigation = activityOnBoardingNavigation()
  private val ssoAuthenticator = registerSsoAuthenticator()

  /**
   * A Provider rather than an instance, so ViewModelFactory builds a LoginViewModel only when
   * ViewModelProvider has none stored for this activity.
   */
  @Inject lateinit var viewModelProvider: Provider<LoginViewModel>
  @Inject lateinit var appRepository: AppRepository
  @Inject lateinit var actionBarComponent: ActionBarPresenter
  @Inject lateinit var gcmManager: GcmManager
  @Inject lateinit var navigationHandler: AppNavigator
  @Inject lateinit var mToastHelper: ToastHelper
  @Inject lateinit var facebookLogger: EventLogger

  /**
   * Called as a function once in onCreate to pick between the SSO layout and the email and
   * password form.
   */
  @Inject lateinit var isSSOEnabled: FeatureToggle

  private lateinit var loginRegisterTitle: TextView
  private lateinit var emailEditText: EditText
  private lateinit var passwordEditText: EditText
  private lateinit var passwordSubTest: TextView
  private lateinit var primaryAction: TextView
  private lateinit var secondaryAction: TextView
  private lateinit var progressBarContainer: RelativeLayout
  private lateinit var passwordTextInput: TextInputLayout
  private lateinit var snackBars: SnackbarHelper

  // Set when registering failed on the email, so the follow-up login failure shows the register-specific message
  private var emailErrorShown = false

  /**
   * Shows the soft keyboard when a field gains focus and hides it when focus leaves. The email and
   * password fields share it through focusListener.
   */
  private fun onFocusChanged(v: View, hasFocus: Boolean) {
    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (!hasFocus) {
      imm.hideSoftInputFromWindow(v.windowToken, 0)
    } else {
      imm.showSoftInput(v, 0)
    }
  }

  private val focusListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }

  // Enabled in login mode when registration is on: going back returns to the register form
  private val backPressCallback = object : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
      showRegisterMode()
    }
  }

  /**
   * Lazy, so the first access comes after injection in onCreate. ViewModelProvider keeps the same
   * instance across configuration changes of this activity.
   */
  private val viewModel: LoginViewModel by lazy {
    ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(LoginViewModel::class.java)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Added disabled; only showLoginMode can enable it, and showRegisterMode disables it again.
    onBackPressedDispatcher.addCallback(this, backPressCallback)
    setContentView(R.layout.activity_register_user)
    snackBars = SnackbarHelper(this)
    // Read once for the initial mode; showLoginMode reads it again itself.
    val registrationEnabled = appRepository.appFeatures().registrationEnabled()
    // The !! turns a view missing from the layout into an immediate crash here rather than a later
    // one.
    loginRegisterTitle = findViewById(R.id.login_register_title)!!
    emailEditText = findViewById(R.id.reg_email)!!
    passwordEditText = findViewById(R.id.reg_password)!!
    passwordSubTest = findViewById(R.id.password_sub_text)!!
    primaryAction = findViewById(R.id.sign_up_p_sign_up_button)!!
    secondaryAction = findViewById(R.id.sign_up_p_log_in_button)!!
    progressBarContainer = findViewById(R.id.progress_bar_container)!!
    passwordTextInput = findViewById(R.id.password_text_input)!!

    // The SSO branch skips setupPasswordField and both modes, so no text watchers or click
    // handlers are attached, but observeViewModel still runs in both branches.
    if (isSSOEnabled()) {
      setupSso()
    } else {

      setupPasswordField()

      if (registrationEnabled) {
        showRegisterMode()
      } else {
        showLoginMode()
      }
    }
    observeViewModel()
  }

  /**
   * Hides every form view except primaryAction, which attachView hands to the authenticator as its
   * trigger.
   */
  private fun setupSso() {
    findViewById<View>(R.id.reg_email_divider)!!.visibility = View.GONE
    findViewById<View>(R.id.password_text_input_divider)!!.visibility = View.GONE
    loginRegisterTitle.visibility = View.GONE
    emailEditText.visibility = View.GONE
    passwordEditText.visibility = View.GONE
    passwordSubTest.visibility = View.GONE
    primaryAction.visibility = View.VISIBLE
    secondaryAction.visibility = View.GONE
    progressBarContainer.visibility = View.GONE
    passwordTextInput.visibility = View.GONE

    ssoAuthenticator.attachView(primaryAction)
    ssoAuthenticator.result.observeWith(this) {
      when (it) {
        SSOAuthenticator.AuthState.Loading -> showProgressBarView()
        SSOAuthenticator.AuthState.Cancelled -> hideProgressBarView()
        is SSOAuthenticator.AuthState.Success -> viewModel.refreshUserSession()
        is SSOAuthenticator.AuthState.Failure -> {
          hideProgressBarView()
          snackBars.showError(it.exception)
          Timber.e(it.exception, "SSO failed")
        }
      }
    }
  }

  /**
   * Legal documents are sent before device registration. onError and onSuccess both continue to
   * handleAuthResult, so a failed push registration never blocks navigation.
   */
  private fun onUserAuthenticated(result: LoginViewModel.OnUserAuthenticated) {
    viewModel.sendLegalDocuments()
    gcmManager.registerDevice(object : GcmManager.Callback {
      override fun onError() {
        handleAuthResult(result)
      }

      override fun onSuccess() {
        handleAuthResult(result)
      }
    })
  }

  private fun handleAuthResult(result: LoginViewModel.OnUserAuthenticated) {
    // With a paywall, a Success result continues to onboarding and then openMain. Any other result
    // sets RESULT_CANCELED and finishAffinity closes this activity and those below it in the task.
    // The inner lambda's result shadows the outer parameter.
    if (result.showPaywall) {
      progressBarContainer.visibility = View.VISIBLE
      paywallHelper.launch { result ->
        if (result is PaywallNavigation.Result.Success) {
          onBoardingNavigation.awaitResult {
            progressBarContainer.visibility = View.GONE
            it.let { navigationHandler.openMain(it) }
          }
        } else {
          setResult(Activity.RESULT_CANCELED)
          finishAffinity()
        }
      }
    } else {
      onBoardingNavigation.awaitResult {
        progressBarContainer.visibility = View.GONE
        it.let { navigationHandler.openMain(it) }
      }
    }
  }

  private fun observeViewModel() {
    // Runs once the account is created, logging in with what is still in the fields; the email is
    // trimmed here, as in submitLogin.
    viewModel.accountLiveData.observe(this, Observer {
      // Logged on every emission of accountLiveData, before the automatic login starts.
      facebookLogger.logEvent("fb_mobile_complete_registration")
      val email = emailEditText.text.toString().trim()
      val password = passwordEditText.text.toString()
      viewModel.login(email, password)
    })

    viewModel.registerErrorLiveData.observe(this, Observer { error ->
      hideProgressBarView()
      when {
        // Order matters: an error matching isEmailError is turned into a login attempt even if it
        // would also match emailAlreadyTaken. An error matching none of the three only hides the
        // progress bar.
        error.isEmailError() -> {
          // If submitLogin rejects the inputs, no login call is made, and the flag stays true
          // until some later login error clears it.
          emailErrorShown = true
          submitLogin()
        }
        error.emailAlreadyTaken() -> showToastMessage(R.string.email_already_taken)
        error.isPwned() -> {
          alertDialog {
            it.message(getString(R.string.password_pwned))
            it.positiveButton(getString(android.R.string.ok))
          }.show()
        }
      }
    })

    // Every login error ends with the same long toast. A 403 also puts the generic login message
    // on the email field, and any other code sets no field error.
    viewModel.loginErrorLiveData.observe(this, Observer {
      if (emailErrorShown) {
        emailErrorShown = false
        emailEditText.error = emailEditText.resources.getString(R.string.error_message_login_from_register)
        emailEditText.requestFocus()
      } else if (it.errorCode == 403) {
        emailEditText.error = emailEditText.resources.getString(R.string.error_message_login)
        emailEditText.requestFocus()
      }
      hideProgressBarView()
      Toast.makeText(this, getString(R.string.login_email_failed), Toast.LENGTH_LONG).show()
    })

    viewModel.authenticatedLiveData.observe(this, Observer {
      onUserAuthenticated(it)
    })

    viewModel.genericErrorLiveData.observe(this, Observer {
      // Empty or whitespace-only messages show no snackbar.
      it.errorMessage.takeUnless { it.isBlank() }?.let { snackBars.showMessage(it) }
    })

    // The value is used as a string resource id, because showToastMessage passes it to getString.
    viewModel.legalVersionLiveData.observe(this, Observer { msg -> showToastMessage(msg) })

  }

  private fun showToastMessage(messageId: Int) =
    mToastHelper.makeToast(this, getString(messageId), true, true).show()


  private fun setupPasswordField() {
    // onCreateActionMode returns true only while the text is masked by
    // PasswordTransformationMethod. Under the ActionMode contract a false return stops the
    // selection menu, so it is suppressed while the password is shown in plain text.
    passwordTextInput.editText?.setCustomSelectionActionModeCallback(object : ActionMode.Callback {
      override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return (passwordTextInput.editText?.transformationMethod) is PasswordTransformationMethod
      }

      override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
      override fun onDestroyActionMode(mode: ActionMode?) = Unit
      override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
    })

    // Both the end icon tint and the hints use the "wall_text" colour, with the hints at half
    // alpha.
    passwordTextInput.setEndIconTintList(ColorStateList.valueOf(appComponent.colorFor("wall_text")))
    val colorHint = appComponent.colorFor("wall_text").withAlpha(0.5f)
    emailEditText.setHintTextColor(colorHint)
    passwordEditText.setHintTextColor(colorHint)
    passwordEditText.onFocusChangeListener = focusListener
    emailEditText.onFocusChangeListener = focusListener

    // Sets the button state once before any typing; the two watchers below recompute it after each
    // edit.
    updateSubmitButton()

    passwordEditText.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

      override fun afterTextChanged(s: Editable?) {
        s?.let {
          updateSubmitButton()
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    })

    primaryAction.setButtonEnabled(emailEditText.text.toString().trim().isValidEmailAddress())
    
    emailEditText.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

      override fun afterTextChanged(s: Editable?) {
        s?.let {
          updateSubmitButton()
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    })
  }

  private fun updateSubmitButton() {
    val isValidEmail = emailEditText.text.toString().trim().isValidEmailAddress()
    val isNotEmptyPassword = passwordEditText.text.toString().isNotEmpty()
    primaryAction.setButtonEnabled(isValidEmail && isNotEmptyPassword)
  }

  private fun showRegisterMode() {
    // Disabled so that back leaves the screen normally from register mode.
    backPressCallback.isEnabled = false
    passwordSubTest.text = getString(R.string.minimum_ten_characters)
    // An empty handler replaces the forgotten-password click that login mode sets on the same
    // view.
    passwordSubTest.onClick { }
    loginRegisterTitle.text = getString(R.string.sign_up_label)
    emailEditText.hint = getString(R.string.sign_up_email_hint)
    passwordEditText.hint = getString(R.string.sign_up_password_hint)
    emailEditText.error = null
    passwordEditText.error = null

    primaryAction.visibility = View.VISIBLE
    primaryAction.setText(R.string.register_signup)
    primaryAction.setOnClickListener { submitRegister() }

    secondaryAction.visibility = View.VISIBLE
    secondaryAction.setText(R.string.sign_up_p_log_in)
    secondaryAction.onClick { showLoginMode() }

    actionBarComponent.applySettings(this, ActionBarSettings.createEmptyLogo())
  }

  private fun showLoginMode() {
    // Enabled only when registration is on, so back returns to the register form. The same flag
    // decides whether secondaryAction is shown.
    backPressCallback.isEnabled = appRepository.appFeatures().registrationEnabled()
    loginRegisterTitle.text = getString(R.string.sign_up_p_log_in)
    passwordSubTest.text = getString(R.string.login_forgotten_password)
    emailEditText.error = null
    passwordEditText.error = null

    passwordSubTest.onClick { 
      AppNavigator.create(this).openForgotPassword(null)
    }

    primaryAction.visibility = View.VISIBLE
    primaryAction.setText(R.string.sign_up_p_log_in)
    primaryAction.setOnClickListener { submitLogin() }

    secondaryAction.visibility = if (backPressCallback.isEnabled) View.VISIBLE else View.GONE
    secondaryAction.setText(R.string.sign_up_label)
    // Goes through the dispatcher, so with the callback enabled this runs handleOnBackPressed and
    // shows register mode.
    secondaryAction.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

    actionBarComponent.applySettings(this, ActionBarSettings.createBackLogo())
  }

  private fun submitLogin() {
    // Uses and rather than &&, so the password validator runs even when the email check fails.
    val validInputs = emailEditText.isValidEmail() and passwordEditText.isValidLoginPassword()
    if (validInputs) {
      // The email is trimmed and the password is sent exactly as typed.
      val email = emailEditText.text.toString().trim()
      val password = passwordEditText.text.toString()
      viewModel.login(email, password)
      showProgressBarView()
    }
  }

  private fun submitRegister() {
    // Same pattern as submitLogin but with the register password rule. Validation failure makes no
    // call and shows no progress bar.
    val validInputs = emailEditText.isValidEmail() and passwordEditText.isValidRegisterPassword()
    if (validInputs) {
      val email = emailEditText.text.toString().trim()
      val password = passwordEditText.text.toString()
      viewModel.register(email, password)
      showProgressBarView()
    }
  }

  private fun hideProgressBarView() {
    progressBarContainer.visibility = View.GONE
  }

  private fun showProgressBarView() {
    progressBarContainer.visibility = View.VISIBLE
  }

  @AndroidEntryPoint
  class EntryPoint : HiltRegisterUserActivity()
}
