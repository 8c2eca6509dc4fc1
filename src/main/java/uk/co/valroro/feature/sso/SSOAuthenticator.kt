/*
 * Runs an AppAuth sign-in driven by a TextView button and reports its progress as AuthState
 * events. The host activity's ON_CREATE supplies the authorization service factory and view model,
 * and attachView wires the view to that view model once the view's owner is created. A click
 * creates a fresh AuthorizationService, refreshes the view model and posts Loading. The view
 * model's authResult request is then launched, and handleAuthAttempt turns the returned activity
 * result into Failure or Cancelled, or passes the response back to the view model. The activity's
 * ON_CREATE must reach this observer before the view's observers read viewModel.
 */
package uk.co.valroro.feature.sso

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.core.data.SingleUseEvent
import injection.ServiceLocator
import kotlin.properties.Delegates
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import net.openid.appauth.AuthorizationResponse as AuthResponse

/**
 * The given function is called once, in init, with handleAuthAttempt as the callback, so the
 * launcher is registered at construction.
 */
class SSOAuthenticator(activityResultLauncher: ((ActivityResult) -> Unit) -> ActivityResultLauncher<Intent>) :
  LifecycleEventObserver {

  /**
   * Delegates.notNull throws IllegalStateException if this is read before ON_CREATE from a
   * ComponentActivity has set it.
   */
  private var viewModel: SSOViewModel by Delegates.notNull()
  private var authorizationServiceFactory: AuthorizationServiceFactory by Delegates.notNull()
  private var authService: AuthorizationService? = null
  private var authLauncher: ActivityResultLauncher<Intent>? = null

  interface Dependencies {
    val authorizationServiceFactory: AuthorizationServiceFactory
  }

  /**
   * Written only by postState; every state update goes through it.
   */
  private val resultData = MutableLiveData<SingleUseEvent<AuthState>>()
  val result: LiveData<SingleUseEvent<AuthState>> = resultData

  init {
    authLauncher = activityResultLauncher(::handleAuthAttempt)
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    // Other owners, or other events, leave the notNull fields unset.
    if (event == Lifecycle.Event.ON_CREATE && source is ComponentActivity) {
      authorizationServiceFactory = ServiceLocator.get(
        source.applicationContext,
        Dependencies::class.java
      ).authorizationServiceFactory

      // The viewModels delegate scopes the instance to the activity, so the view's observers share
      // the activity's view model.
      val sourceViewModel: SSOViewModel by source.viewModels()
      viewModel = sourceViewModel
    }
    // The launcher is dropped, so any later authResult skips the launch through the safe call.
    if (event == Lifecycle.Event.ON_DESTROY) {
      authLauncher = null
      authService?.dispose()
      authService = null
    }
  }

  private fun restartAuthFlow() {
    // The previous service is disposed before it is replaced.
    authService?.dispose()
    authService = authorizationServiceFactory.createAuthorizationService()
    viewModel.refreshAuthState()
    postState(AuthState.Loading)
  }

  private fun postState(state: AuthState) {
    resultData.value = SingleUseEvent(state)
  }

  fun attachView(view: TextView) {

    // Throws IllegalStateException with this message if the view has no tree lifecycle owner.
    checkNotNull(view.findViewTreeLifecycleOwner()) {
      "UI should be attached"
    }
      .lifecycle
      .addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
          // An observer added to an already-created lifecycle still receives ON_CREATE, so wiring
          // happens once for each view lifecycle.
          if (event == Lifecycle.Event.ON_CREATE) {
            observeAuthRequest(source)
            observeLogoutResult(source)
            observeUsername(view, source)
            observeStatus(view, source)

            view.setOnClickListener {
              restartAuthFlow()
            }
          }
        }
      })
  }

  private fun observeUsername(view: TextView, owner: LifecycleOwner) {
    viewModel.buttonLabel.observe(owner) { username ->
      view.showText(username)
    }
  }

  // Pairs every auth state update with the current button label
  private fun observeStatus(view: TextView, owner: LifecycleOwner) {

    // switchMap resubscribes to resultData on each new label. For example, a label change after a
    // Failure reshows the new label with the button enabled.
    viewModel.buttonLabel
      .switchMap { text ->
        resultData.map {
          it.content to text
        }
      }
      .observe(owner) { (state, text) ->
        when (state) {
          AuthState.Cancelled,
          is AuthState.Failure -> view.showText(text)
          // Success keeps the button disabled with the loading text until a later label or state
          // arrives.
          AuthState.Success,
          AuthState.Loading -> view.showLoading()
        }
      }
  }

  private fun TextView.showLoading() {
    isEnabled = false
    setText(R.string.loading)
  }

  private fun TextView.showText(text: String) {
    isEnabled = true
    setText(text)
  }

  /**
   * The error is checked before the response, so an intent carrying both is reported as a Failure.
   * A non-OK result is reported as Cancelled.
   */
  private fun handleAuthAttempt(result: ActivityResult) {
    if (result.resultCode == Activity.RESULT_OK) {
      val intent = result.data
      val authResponse = intent?.let { AuthResponse.fromIntent(it) }
      val authError = intent?.let { AuthorizationException.fromIntent(it) }

      if (authError != null) {
        postState(AuthState.Failure(authError))
      } else if (authResponse != null) {
        // No state is posted here; the next state comes from the view model's observers.
        viewModel.registerAuthorizationResponse(authResponse)
      } else {
        postState(
          AuthState.Failure(
            IllegalStateException("There is no authError and no authResponse")
          )
        )
      }
    } else {
      postState(AuthState.Cancelled)
    }

    // Disposed after every result, whichever branch ran.
    authService?.dispose()
  }

  private fun observeAuthRequest(owner: LifecycleOwner) {
    // A successful result carries a request that becomes an intent for the current service. A
    // failed one is logged and posted as a Failure.
    viewModel.authResult.observe(owner) { result ->
      val exception = result.exceptionOrNull()

      if (exception == null) {
        val request = result.getOrThrow()
        val authIntent = authService?.getAuthorizationRequestIntent(request)

        authLauncher?.launch(authIntent)
      } else {
        Timber.e("Failed create SSO request", exception)

        postState(AuthState.Failure(exception))
      }
    }
  }

  private fun observeLogoutResult(owner: LifecycleOwner) {
    // Any successful logout result posts Success, and a failed one posts a Failure.
    viewModel.logoutResult.observe(owner) { result ->
      val exception = result.exceptionOrNull()
      if (exception == null) {
        postState(AuthState.Success)
      } else {
        postState(AuthState.Failure(exception))
      }
    }
  }

  sealed interface AuthState {
    data class Failure(val exception: Throwable) : AuthState
    object Cancelled : AuthState
    object Success : AuthState
    object Loading : AuthState
  }
}
