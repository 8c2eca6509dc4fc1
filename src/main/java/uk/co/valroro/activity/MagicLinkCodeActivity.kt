/*
 * Screen where the user enters a magic-link code, signs in with it, then loads startup info and
 * routes onward. The code reaches the text field from the link's fragment in onCreate or
 * onNewIntent, or the user types it. Pressing next calls submitCode, which chains the login,
 * EitherCodeToObservable and loadStartupInfoThenRoute. The email passed through createArguments is
 * only shown in the subtitle. Subscriptions go into the inherited compositeDisposable, and a
 * failure in either step shows a generic snackbar and restores the button.
 */
package uk.co.valroro.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.divider.SnackbarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.injection.BackgroundImageHelper
import app.injection.MagicLinkCodeActivityBase
import uk.co.valroro.cvgnation.R
import app.onboarding.appOnBoardingNavigation as createAppOnBoardingNavigation

class MagicLinkCodeActivity: MagicLinkCodeActivityBase() {

    companion object{
        /**
         * Stores the email under the same key that onCreate reads back, so the two must change
         * together.
         */
        fun createArguments(email:String): Bundle = Bundle().apply {
            putString("magic_link_email", email)
        }
    }


    lateinit var progressBar: ProgressBar

    lateinit var imageBackground: ImageView
    lateinit var imageBackgroundOverlay: ImageView
    lateinit var subtitle: TextView
    lateinit var etCode: TextView


    private lateinit var btnNext: View
    private lateinit var snackbars: SnackbarHelper
    private lateinit var email:String
    private val onBoardingNavigation = createAppOnBoardingNavigation()

    /**
     * Runs only after a successful login. On success the loading state stays on, because the
     * screen finishes once onBoardingNavigation supplies the next route.
     */
    private fun loadStartupInfoThenRoute() {
        // subscribes with error and success handlers (completion left at its default) and keeps the subscription
        startupRepository
            .getStartupInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    snackbars.showMessage(getString(R.string.error_generic))
                    setLoading(false)
                },
                onSuccess = {
                    onBoardingNavigation.awaitResult { nextRoute ->
                        navigationHandler.openMain(nextRoute)
                        finish()
                    }
                }
            )
            .addTo(compositeDisposable)
    }

    private fun setCode(action: String) {
        etCode.setText(action)
    }

    /**
     * A null intent or one without data leaves the field unchanged.
     */
    private fun parseCodeFromIntent(intent: Intent?) {
        if (intent == null) {
            return;
        }

        val uri = intent.data ?: return
        val uriString = uri.toString()

        // the code is the part of the link after '#'
        if (uriString.contains("#")) {
            // Uses the first '#', so "x#123" yields "123" and "x#1#2" yields "1#2". A trailing '#'
            // gives an empty code, which submitCode ignores.
            val index = uriString.indexOf("#")
            val codeString = uriString.substring(index + 1)
            setCode(codeString)
        }
    }

    private fun submitCode() {
        val code = etCode.text.toString()
        // Empty input returns before loading is shown, so no request is sent.
        if (code.isEmpty()) return

        setLoading(true)

        // subscribes with error and next handlers (completion left at its default) and keeps the subscription
        accountRepository.magicLinkLogin(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(EitherCodeToObservable::invoke)
            .subscribeBy(
                onError = {
                    snackbars.showMessage(getString(R.string.error_generic))
                    setLoading(false)
                },
                onNext = {
                    loadStartupInfoThenRoute()
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * The button and progress bar are always shown opposite each other: true hides the button and
     * shows the spinner.
     */
    private fun setLoading(isLoading: Boolean) {
        btnNext.visibility = if (!isLoading) View.VISIBLE else View.GONE
        progressBar.visibility = if (!isLoading) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when no extras or email were passed, so the subtitle still
        // formats.
        email = intent.extras?.getString("magic_link_email", "") ?: ""

        setContentView(R.layout.fragment_magic_link_code)

        btnNext = findViewById(R.id.btn_next)!!
        etCode = findViewById(R.id.et_code)!!
        imageBackground = findViewById(R.id.image_background)!!
        imageBackgroundOverlay = findViewById(R.id.image_background_overlay)!!
        progressBar = findViewById(R.id.progressBar)!!
        subtitle = findViewById(R.id.subtitle)!!
        snackbars = SnackbarHelper(this)

        // Prefills the code when the activity is started from a link.
        parseCodeFromIntent(intent)

        btnNext.setOnClickListener {
            submitCode()
        }

        BackgroundImageHelper.applyBlurredBackground(
            R.drawable.ref_welcome_signin_background,
            R.color.ref_welcome_signin_overlay_color,
            R.integer.ref_welcome_signin_overlay_color_opacity_percent,
            imageBackground,
            imageBackgroundOverlay
        )

        subtitle.text = resources.getString(R.string.magic_link_code_subtitle, email)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Repeats the parse for an intent delivered to the existing instance, which replaces any
        // typed code when the new link carries a '#'.
        parseCodeFromIntent(intent)
    }

    /**
     * This screen has no banner, so the override does nothing.
     */
    override fun showLiveStreamBanner(visible: Boolean, streamId: String, eventTitle: String?) {

    }
}
