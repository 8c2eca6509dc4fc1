/*
 * Runs the launch screen. onCreate builds the view model from the injected provider and observes
 * its state, and onResume asks it to load the current user. handleViewModelState routes each
 * emitted state. Navigation states first pass a force-upgrade check and then an OS-deprecation
 * check before their action runs. proceedToApp opens the main screen and finishes this activity.
 */
package uk.co.valroro.activity

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.billing.SubscriptionPlan
import dagger.hilt.android.AndroidEntryPoint
import pushnotify.DeepLinkHandler
import dialog.createDialog
import app.forceupgrade.ForceUpgradeDialogPresenter
import app.injection.BaseActivity
import app.injection.StartupViewModel
import javax.inject.Inject
import app.nav.AppNavigator
import app.network.redirect.ConnectivityChecker
import app.onboarding.appOnBoardingNavigation as createOnBoardingNavigation
import paywall.PaywallNavigation
import paywall.activityPaywallNavigation
import javax.inject.Provider
import app.divider.SnackbarHelper
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.ui.window.enableImmersiveModeForActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import app.welcome.createWelcomeVideoNavigation

abstract class StartupActivity : BaseActivity() {

    private val onBoardingNavigation = createOnBoardingNavigation()
    private val paywallNavigation = activityPaywallNavigation()
    private val welcomeVideoNavigation = createWelcomeVideoNavigation()

    @Inject
    lateinit var viewModelProvider: Provider<StartupViewModel>

    @Inject
    lateinit var navigationHandler: AppNavigator

    @Inject
    lateinit var pushNotificationDeepLink: DeepLinkHandler

    @Inject
    lateinit var forceUpgradeDialogFactory: ForceUpgradeDialogPresenter

    private lateinit var loadingTextView: TextView
    private lateinit var snackbars: SnackbarHelper
    private lateinit var viewModel: StartupViewModel

    /**
     * Loading only updates the text. Error shows feedback in place. Every other branch wraps its
     * navigation in runWithForceUpgradeCheck.
     */
    private fun handleViewModelState(state: StartupViewModel.ViewState) {
        when (state) {
            is StartupViewModel.ViewState.Loading -> loadingTextView.text = state.message
            StartupViewModel.ViewState.Onboarding.NoOnboardingVideo ->
                runWithForceUpgradeCheck {
                    navigationHandler.openWelcomeImage()
                    finish()
                }
            is StartupViewModel.ViewState.Onboarding.OpenVideo ->
                runWithForceUpgradeCheck {
                    // finish runs whether or not the video succeeded. Only a success continues to
                    // the terms or login screens.
                    welcomeVideoNavigation.openVideo(state.videoUri) { success ->
                        if (success) {
                            handleOpenVideo(state)
                        }
                        finish()
                    }
                }
            is StartupViewModel.ViewState.Destination.Premium ->
                runWithForceUpgradeCheck {
                    proceedToApp()
                }
            is StartupViewModel.ViewState.Destination.Free ->
                runWithForceUpgradeCheck {
                    // The paywall gets the names of every plan as a set, so duplicate names
                    // collapse. Only a Success result proceeds, and any other result leaves this
                    // activity open.
                    val plans = emptyList<SubscriptionPlan>() + SubscriptionPlan.all()

                    paywallNavigation.launch(plans.map { it.name }.toSet()) { result ->
                        if (result is PaywallNavigation.Result.Success) {
                            proceedToApp()
                        }
                    }
                }
            is StartupViewModel.ViewState.Error -> {
                // The snackbar depends only on being offline, and the retry dialog only on a
                // non-null retryAction, so both can appear together.
                if (!ConnectivityChecker.isConnected(this))
                    snackbars.showIndefiniteError()

                state.retryAction?.let { showConnectionError(it) }
            }
        }
    }

    private fun handleOpenVideo(viewState: StartupViewModel.ViewState.Onboarding.OpenVideo) {
        // With an onboarding video, the terms screen opens for both legal types and closes this
        // activity. Otherwise the email login or register screen opens.
        if (viewState.hasOnboardingVideo()) {
            navigationHandler.openTermsPolicy(
                initializationType = TermsPolicyActivity.LegalType.both,
                legal = viewState.legalDto,
                finishCurrentActivity = true
            )
        } else
            navigationHandler.openEmailLoginOrRegister(viewState.useMagicLink)
    }

    /**
     * The force-upgrade check runs first, then the OS-deprecation check, then the action.
     */
    private fun runWithForceUpgradeCheck(action: () -> Unit) {
        showForceUpgradeOr { checkOsDeprecation(action) }
    }

    private fun showForceUpgradeOr(action: () -> Unit) {
        // If the presenter returns null, the action runs at once. Otherwise only the dialog is
        // shown, and the action is left to the presenter.
        forceUpgradeDialogFactory.showForceUpgradeDialog(action)?.show() ?: action()
    }

    private fun checkOsDeprecation(action: () -> Unit) {
        when (viewModel.isOsDeprecated()) {
            true -> createDialog { builder ->
                builder.setTitle(getString(R.string.warning))
                builder.setMessage(getString(R.string.dialog_os_deprecated_desc))
                builder.setButtonText(getString(R.string.ok_button))
                builder.onButtonClick { action.invoke() }
                // The warning is marked shown as soon as the dialog is created. The dialog cannot
                // be cancelled, so the action runs only through its button.
                builder.onDialogCreated { dialog ->
                    viewModel.markOsDeprecationWarningShown()
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                }
            }.show()
            else -> action.invoke()
        }
    }

    private fun showConnectionError(action: () -> Unit) {
        createDialog {
            it.setTitle(getString(R.string.connection_error))
            it.setMessage(getString(R.string.check_connection))
            it.setRetryText(getString(R.string.retry))
            it.onRetryClick { action.invoke() }
            it.setButtonText(getString(R.string.cancel_button))
        }.show()
    }

    private fun proceedToApp() {
        // A deep link from the onboarding result wins. If it is null, one is resolved from the
        // launch intent and written back into that intent before openMain receives it.
        onBoardingNavigation.awaitResult { deepLink ->
            (deepLink ?: viewModel.resolveDeepLink(intent).also {
                intent?.also { intent -> pushNotificationDeepLink.putArguments(intent, it) }
            }).also { navigationHandler.openMain(it) }

            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        loadingTextView = findViewById<TextView>(R.id.loading_text_view)!!
        snackbars = SnackbarHelper(this)
        enableImmersiveModeForActivity()

        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(viewModelProvider::get)
        ).get(StartupViewModel::class.java).apply {
            // Observation starts only after loadingTextView and snackbars are assigned, because
            // the handler uses both.
            state.observe(this@StartupActivity, ::handleViewModelState)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to this screen reloads the user and may emit a
        // new state.
        viewModel.loadCurrentUser()
    }

    // Concrete, injectable startup screen
    @AndroidEntryPoint
    class EntryPoint : HiltStartupActivity()

}
