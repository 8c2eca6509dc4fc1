/*
 * Screen where the user enters an email to request a magic-link code, then moves on to the code
 * screen. As the user types, a TextWatcher keeps the next button and the field's error in step
 * with isValidEmail. Pressing next calls submitEmail, which validates again and sends the request.
 * The result goes through EitherEmailToObservable, so a failure shows a snackbar and a success
 * opens the code screen with the emitted String. The watcher is kept so that onDestroy can detach
 * it.
 */
package uk.co.valroro.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import app.divider.SnackbarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import profile.form.hasValidEmail
import profile.form.isValidEmail
import app.injection.BackgroundImageHelper
import app.injection.MagicLinkEmailActivityBase
import uk.co.valroro.cvgnation.R

class MagicLinkEmailActivity : MagicLinkEmailActivityBase() {

    /**
     * Held so that onDestroy can remove the same watcher instance that onCreate added.
     */
    private var inputWatcher: TextWatcher? = null
    lateinit var progressBar: View

    lateinit var imageBackground: ImageView
    lateinit var imageBackgroundOverlay: ImageView

    lateinit var etInput: EditText
    private lateinit var etEmailLayout: TextInputLayout
    private lateinit var btnNext: View

    private fun submitEmail() {
        // Validated again here because the watcher only updates the button after the text changes.
        val valid = etInput.hasValidEmail()

        if (!valid) {
            return
        }

        val email = etInput.text.toString()
        setLoading(true)

        // A new helper is created for each submission and captured by both handlers.
        val snackbars = SnackbarHelper(this)

        // subscribes with error and next handlers (completion left at its default) and keeps the subscription
        accountRepository.magicLinkLoginRequestCode(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(EitherEmailToObservable::invoke)
            .subscribeBy(
                onError = {
                    setLoading(false)
                    snackbars.showMessage(getString(R.string.magic_link_email_error))
                },
                onNext = {
                    setLoading(false)
                    navigationHandler.openMagicLinkCode(it)
                }
            )
            .addTo(compositeDisposable)
    }

    private fun setLoading(isLoading: Boolean) {
        btnNext.visibility = if (!isLoading) View.VISIBLE else View.GONE
        progressBar.visibility = if (!isLoading) View.GONE else View.VISIBLE
    }

    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_magic_link_email)

        btnNext = findViewById(R.id.btn_next)!!
        etEmailLayout = findViewById(R.id.et_email_layout)!!
        etInput = findViewById(R.id.et_input)!!
        imageBackground = findViewById(R.id.image_background)!!
        imageBackgroundOverlay = findViewById(R.id.image_background_overlay)!!
        progressBar = findViewById(R.id.progressBar)!!

        btnNext.setOnClickListener {
            submitEmail()
        }

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Error state changes only when the text switches between valid and invalid. Going
                // invalid turns the error on once and going valid turns it off, while further
                // keystrokes in the same state change only the button.
                val isEmailValid = s.toString().isValidEmail()
                val isErrorEnabled = etEmailLayout.isErrorEnabled
                btnNext.isEnabled = isEmailValid
                if (!isEmailValid && !isErrorEnabled) {
                    etEmailLayout.isErrorEnabled = true
                    etEmailLayout.error = getString(R.string.email_address_invalid)
                } else if (isEmailValid && isErrorEnabled) {
                    etEmailLayout.isErrorEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        etInput.addTextChangedListener(watcher)
        inputWatcher = watcher;

        BackgroundImageHelper.applyBlurredBackground(
            R.drawable.ref_welcome_signin_background,
            R.color.ref_welcome_signin_overlay_color,
            R.integer.ref_welcome_signin_overlay_color_opacity_percent,
            imageBackground,
            imageBackgroundOverlay
        )
    }

    override fun onDestroy() {
        // Removes the watcher before teardown. It is null if onCreate never reached the point of
        // adding it.
        inputWatcher?.let { etInput.removeTextChangedListener(it) }
        super.onDestroy()
    }

    /**
     * This screen has no banner, so the override does nothing.
     */
    override fun showLiveStreamBanner(visible: Boolean, streamId: String, eventTitle: String?) {

    }

}
