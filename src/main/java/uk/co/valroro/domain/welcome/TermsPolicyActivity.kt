/*
 * Shows one legal document (terms, privacy policy, or the combined onboarding page) in a WebView
 * and records the user's agreement to it. The launch arguments come from buildArgs. onCreate reads
 * them and picks the URL from the LegalDto by LegalType. It also sets the bottom button to either
 * agree or go back. Agreeing checks connectivity and, if a user is signed in, reports the document
 * versions through reportPpTc, then reloads the user with loadUser before navigateOnward runs. Any
 * error along that chain still calls navigateOnward, so the user is never left stuck on this
 * screen.
 */
package uk.co.valroro.domain.welcome

import android.app.Activity
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.network.redirect.ConnectivityChecker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.Callable
import javax.inject.Inject
import app.nav.AppNavigator
import app.divider.SnackbarHelper
import stream.StreamActivity
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.theme.widget.text.DTextView

class TermsPolicyActivity : StreamActivity() {

  /**
   * Set true by reportPpTc just before it calls loadUser; loadUser navigates onward on success
   * only while this is true, then clears it.
   */
  private var loadPending = false

  @Inject
  lateinit var network: ConnectivityChecker

  /**
   * When true, navigateOnward opens login or registration instead of finishing back to the caller.
   */
  private var startup: Boolean = false
  /**
   * When false, the screen is read-only and the button becomes a plain go-back.
   */
  private var showAgreeButton: Boolean = true
  private var url: String? = null
  private var legal: LegalDto? = null
  private var legalType: LegalType = LegalType.both

  private fun goHome() {
    val startMain = Intent(Intent.ACTION_MAIN)
    startMain.addCategory(Intent.CATEGORY_HOME)
    startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(startMain)
  }

  override fun onBackPressed() {
    // Startup flows and read-only viewing fall through to normal back handling.
    if (!startup && showAgreeButton) {
      // Agreement still pending: leave to the home screen instead of going back.
      goHome()
    } else {
      super.onBackPressed()
    }
  }

  enum class LegalType {
    tc, pp, both
  }

  companion object {
    /**
     * The keys here must match those read in onCreate; legalType must not be null there, or
     * onCreate fails its requireNotNull.
     */
    fun buildArgs(legalType: LegalType, legalDto: LegalDto?, startup: Boolean, showAgreeButton: Boolean): Bundle {
      val args = Bundle()
      args.putBoolean("STARTUP", startup)
      args.putBoolean("SHOWAGREEBUTTON", showAgreeButton)
      args.putSerializable("AGREED_LEGAL", legalDto)
      args.putSerializable("LEGAL_TYPE", legalType)
      args.putSerializable("ALLOW_BACK_BUTTON", true)
      return args
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_welcome_onboardingweb)

    // read the launch arguments
    startup = intent.extras!!.getBoolean("STARTUP", false)
    showAgreeButton = intent.extras!!.getBoolean("SHOWAGREEBUTTON", true)
    // API 33 and above use the typed lookup; older versions cast with as?, so a value of the wrong
    // type becomes null rather than throwing.
    legal = if (Build.VERSION.SDK_INT >= 33) intent.extras?.getSerializable("AGREED_LEGAL", LegalDto::class.java) else intent.extras?.getSerializable("AGREED_LEGAL") as? LegalDto
    legalType = requireNotNull( if (Build.VERSION.SDK_INT >= 33) intent.extras?.getSerializable("LEGAL_TYPE", LegalType::class.java) else intent.extras?.getSerializable("LEGAL_TYPE") as? LegalType )
    // For example, LegalType.pp reads legal.privacyPolicy.url; a null anywhere in that chain
    // leaves url null, which shows the toast below instead of loading.
    url = when (legalType) {
      LegalType.tc -> legal?.termsConditions?.url
      LegalType.pp -> legal?.privacyPolicy?.url
      LegalType.both -> legal?.onboarding?.url
    }

    findViewById<TextView>(R.id.disciple_version_tc)!!.visibility = View.GONE
    if (!showAgreeButton) {
      findViewById<DTextView>(R.id.i_agree)!!.text = getString(R.string.go_back)
      findViewById<DTextView>(R.id.i_agree)!!.setOnClickListener {
        // With showAgreeButton false, onBackPressed above takes the super branch rather than going
        // home.
        onBackPressedDispatcher.onBackPressed()
      }
    } else {
      findViewById<DTextView>(R.id.i_agree)!!.text = getString(R.string.i_agree)
      findViewById<DTextView>(R.id.i_agree)!!.setOnClickListener {
        submitAgreement()
      }
    }

    val color = ContextCompat.getColor(this, R.color.ref_tc_pp_background)
    findViewById<WebView>(R.id.terms_and_conditions_web_view)!!.setBackgroundColor(color)
    findViewById<RelativeLayout>(R.id.legal_documents_footer)!!.setBackgroundColor(color)

    // Lets mailto links in the page open an email app instead of navigating the WebView.
    findViewById<WebView>(R.id.terms_and_conditions_web_view)!!.webViewClient = MailToWebViewClient(this)
    findViewById<WebView>(R.id.terms_and_conditions_web_view)!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
    findViewById<WebView>(R.id.terms_and_conditions_web_view)!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    if (url != null) {
      findViewById<WebView>(R.id.terms_and_conditions_web_view)!!.loadUrl(url!!)
    } else {
      Toast.makeText(this, R.string.terms_and_conditions_url_missing, Toast.LENGTH_LONG).show()
    }
  }

  class MailToWebViewClient(val context: Activity) : WebViewClient() {
    private fun sendMail(email: Array<String>) {
      val selectorIntent = Intent(Intent.ACTION_SENDTO)
      selectorIntent.data = Uri.parse("mailto:")
      selectorIntent.putExtra(Intent.EXTRA_EMAIL, email)
      selectorIntent.putExtra(Intent.EXTRA_SUBJECT, "")
      context.startActivity(selectorIntent)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
      // Returning true tells the WebView the link is handled; every other URL gets the default
      // handling.
      return if (url.startsWith("mailto:")) {
        val mailTo = MailTo.parse(url)
        // The whole To string of the link becomes the single element of the address array.
        val emails = arrayOf(mailTo.to)
        sendMail(emails)
        true
      } else {
        super.shouldOverrideUrlLoading(view, url)
      }
    }
  }

  private fun submitAgreement() {
    // Offline: a snackbar is shown and the user stays here to retry.
    if (!network.isConnected()) {
      SnackbarHelper(this)
        .showDefaultError()
      return
    }
    val pp = legal?.privacyPolicy?.version
    val tc = legal?.termsConditions?.version
    // Without a signed-in user there is nothing to report, so the flow moves straight on.
    if (accountRepository.latestUserInstance() == null) {
      // not logged in
      navigateOnward()
    } else {
      // Only the versions of the document actually shown are reported; for example, tc sends pp as
      // null.
      when (legalType) {
        LegalType.tc -> reportPpTc(pp = null, tc = tc)
        LegalType.pp -> reportPpTc(pp = pp, tc = null)
        LegalType.both -> reportPpTc(pp = pp, tc = tc)
      }
    }
  }

  private fun navigateOnward() {
    if (startup) {
      AppNavigator.create(this).openEmailLoginOrRegister(appRepository.appRegistration().loginUsingMagicLinks())
    } else {
      finish()
    }
  }

  private fun loadUser() {
    // A failed reload logs and still navigates, so the agreement screen does not block the user.
    accountRepository.loadUser().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
      onError = { t ->
        Timber.e(t, "loadUser()")
        navigateOnward()
      },
      onSuccess = {
        if (loadPending) {
          navigateOnward()
        }
        loadPending = false
      }
    ).addTo(compositeDisposable)
  }

  /**
   * Each Either emitted by reportLegalDocuments is unwrapped. A failure becomes an error emission,
   * which is logged and still leads to navigateOnward. A success marks loadPending and refreshes
   * the user, whose load then navigates onward.
   */
  private fun reportPpTc(pp: Int?, tc: Int?) {

    // unwraps the result, turning a failure into an error emission
    fun <A> Either<BasicError, A>.toObservable(): Observable<A> {
      // getOrThrow runs inside the Callable so that fromCallable turns the thrown error into an
      // onError instead of crashing the flatMap.
      val callable = Callable { this.getOrThrow() }
      return Observable.fromCallable(callable)
    }

    accountRepository.reportLegalDocuments(pp, tc).flatMap { it.toObservable() }.subscribeBy(
      onError = { t ->
        Timber.e(t, "reportPpTc(pp=$pp, tc=$tc)")
        navigateOnward()
      },
      onNext = {
        loadPending = true
        loadUser()
      }
    ).addTo(compositeDisposable)
  }

  override fun onStreamUpdated(enabled: Boolean, streamId: String, reason: String?) {
    // nothing to do
  }
}
