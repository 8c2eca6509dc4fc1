/*
 * Lets the user request a password-reset email. onCreate reads an optional preloadedEmail extra,
 * under the same key createArguments writes. It then binds the views and wires the GO key and the
 * reset button to submitEmail. submitEmail validates the address and either sets a field error or
 * shows the loader and calls requestPasswordReset, whose success flips the ViewSwitcher to a
 * confirmation message. A non-empty preloaded email prefills the field and switches the button
 * label and the success text to their change-password wording.
 */
package uk.co.valroro.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import android.widget.ViewSwitcher
import com.google.android.material.textfield.TextInputLayout
import app.injection.BackgroundImageHelper
import app.injection.PasswordResetActivityBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.getOrThrow
import view.showKeyboard

class PasswordresetActivity : PasswordResetActivityBase() {
    private lateinit var switcher: ViewSwitcher
    private lateinit var emailLayout: TextInputLayout
    private lateinit var emailTextView: EditText
    private lateinit var btn: Button
    private lateinit var loader: ProgressBar
    private lateinit var message: TextView
    private lateinit var resetPasswordBackgroundView: ImageView
    private lateinit var resetPasswordBackgroundOverlayView: ImageView
    private lateinit var emailContainer: View
    private lateinit var btnContinue: Button

    private var messageShown = false

    /**
     * Null when no extra was passed; an empty string is handled the same as null wherever it is
     * read.
     */
    private var preloadedEmail: String? = null

    fun requestPasswordReset(email: String) {
        // The repository call runs on the io scheduler and results return on the main thread,
        // where getOrThrow turns a failed result into an error so it reaches onError instead of
        // the success branch.
        val single = accountRepository.requestPasswordReset(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.fromCallable { it.getOrThrow() } }

        // On error only the loader is hidden and the failure logged, so the form stays as it was
        // for another try; the subscription is added to lifecycleDisposables.
        single
            .subscribeBy(
                onError = {
                    loader.setVisibility(View.GONE)
                    Timber.e(it, "requestPasswordReset")
                }
            ) {
                loader.setVisibility(View.GONE)
                switcher.showNext()
                messageShown = true
                preloadedEmail?.let {
                    if (it.isNotEmpty())
                        message.setText(R.string.reset_successful_change)
                    else
                        message.setText(R.string.reset_successful)
                } ?: message.setText(R.string.reset_successful)
            }.addTo(lifecycleDisposables)
    }

    private fun submitEmail() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden on every submit, whether or not the address passes validation.
        imm.hideSoftInputFromWindow(emailTextView.windowToken, 0)
        val email = emailTextView.editableText.toString()
        // The whole string must match, so an address with surrounding spaces fails and only sets
        // the layout error without calling the repository.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.error = resources.getString(R.string.error_message_validate_email)
        } else {
            // The loader stays visible until the success or error branch of requestPasswordReset
            // hides it.
            loader.setVisibility(View.VISIBLE)
            requestPasswordReset(email)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("preloadedEmail")) {
                preloadedEmail = extras.getString("preloadedEmail")
            }
        }
        // Each !! throws if the layout has no view with that id.
        emailTextView = findViewById(R.id.email)!!
        emailLayout = findViewById(R.id.email_layout)!!
        emailContainer = findViewById(R.id.reg_email_container)!!
        btn = findViewById(R.id.btn_reset_password)!!
        btnContinue = findViewById(R.id.btn_continue)!!
        loader = findViewById(R.id.loader)!!
        message = findViewById(R.id.message)!!
        switcher = findViewById(R.id.viewswitcher)!!
        resetPasswordBackgroundView = findViewById(R.id.reset_password_image)!!
        resetPasswordBackgroundOverlayView = findViewById(R.id.reset_password_image_overlay)!!

        emailContainer.setOnClickListener {
            emailTextView.requestFocus()
            emailTextView.showKeyboard()
        }
        // Any edit clears a previous validation error.
        emailTextView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                emailLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // Only IME_ACTION_GO submits and is consumed; other actions return false so their default
        // handling runs.
        emailTextView.setOnEditorActionListener(OnEditorActionListener { _, actionId, _ ->
            // ENTER (SUBMIT)
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitEmail()
                return@OnEditorActionListener true
            }
            false
        })

        btn.setOnClickListener(View.OnClickListener { submitEmail() })
        btnContinue.setOnClickListener(View.OnClickListener { finish() })

        if (messageShown) {
            switcher.showNext()
        }

        BackgroundImageHelper.applyBlurredBackground(
            R.drawable.ref_password_reset_background,
            R.color.ref_password_reset_background_overlay_color,
            R.integer.ref_password_reset_background_overlay_opacity_percent,
            resetPasswordBackgroundView,
            resetPasswordBackgroundOverlayView
        )

        // Prefilling does not submit; the user still presses the button, which is now labelled
        // change_password.
        preloadedEmail?.let {
            if (it.isNotEmpty()) {
                emailTextView.setText(it)
                btn.setText(R.string.change_password)
            }
        }
    }

    /**
     * An empty override, so no live-stream banner is shown on this screen.
     */
    override fun showLiveStreamBanner(isLive: Boolean, streamId: String, title: String?) {
    }

    companion object {
        /**
         * Stores the email under the key that onCreate reads; a null email stays null there and
         * later means no preload.
         */
        fun createArguments(email: String?): Bundle {
            val bundle = Bundle()
            bundle.putString("preloadedEmail", email)
            return bundle
        }
    }
}
