package profile.form

import android.util.Patterns
import android.widget.EditText

/**
 * Whether the whole string is an e-mail address.
 */
fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Whether the field's current text is an e-mail address.
 */
fun EditText.hasValidEmail(): Boolean = text.toString().isValidEmail()
