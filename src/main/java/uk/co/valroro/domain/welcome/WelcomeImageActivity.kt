/*
 * Provides a welcome screen with a header image and a get-started button. Tapping the button
 * checks connectivity first. With a connection, it opens the combined onboarding legal document
 * when the app registration supplies an onboarding URL, and otherwise goes straight to email login
 * or registration. EntryPoint is the Hilt-injected concrete subclass.
 */
package uk.co.valroro.domain.welcome

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.network.redirect.ConnectivityChecker
import app.injection.BaseActivity
import javax.inject.Inject
import app.nav.AppNavigator
import app.divider.SnackbarHelper
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.app.AppRepository

abstract class WelcomeImageActivity : BaseActivity() {

  @Inject
  lateinit var navigationHandler: AppNavigator
  private val backgroundRes = R.drawable.ref_welcome_signin_signup_image_background

  @Inject
  lateinit var appRepository: AppRepository

  @Inject
  lateinit var network: ConnectivityChecker

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_welcome_image)

    val getStartedButton: TextView = findViewById(R.id.getstarted)!!
    val headerImage: ImageView = findViewById(R.id.welcome_image)!!
    headerImage.setImageDrawable(ContextCompat.getDrawable(this, backgroundRes))

    getStartedButton.setOnClickListener {
      openNextScreen()
    }
  }

  private fun openNextScreen() {
    if (!network.isConnected()) {
      SnackbarHelper(this)
        .showDefaultError()
    } else {
      val appRegistration = appRepository.appRegistration()
      val legalDto = appRegistration.legal()
      // True when the legal data, its onboarding entry, or the URL is null, and also when the URL
      // is empty.
      if (legalDto?.onboarding?.url.isNullOrEmpty()) {
        val loginUsingMagicLinks = appRegistration.loginUsingMagicLinks()
        navigationHandler.openEmailLoginOrRegister(loginUsingMagicLinks)
      } else {
        // LegalType.both matches the onboarding URL that TermsPolicyActivity loads for this type.
        navigationHandler.openLegalDocument(
          TermsPolicyActivity.LegalType.both,
          legalDto,
          true
        )
      }
    }
  }

  /**
   * Concrete activity, since WelcomeImageActivity itself is abstract.
   */
  @dagger.hilt.android.AndroidEntryPoint
  class EntryPoint : WelcomeImageActivityHiltBase() { }

}
