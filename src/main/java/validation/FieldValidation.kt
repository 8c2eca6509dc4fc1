package validation

import android.widget.EditText
import profile.form.isValidEmail as isValidEmailAddress
import uk.co.valroro.cvgnation.R

/** The least number of characters a new account's password may have. */
const val REGISTER_PASSWORD_MIN_LENGTH = 10

/** Whether the field holds an email address (spaces around it aside); if not, the field shows why. */
fun EditText.isValidEmail(): Boolean =
    text.toString().trim().isValidEmailAddress().also { if (!it) error = context.getString(R.string.error_message_validate_email) }

/** A password to log in with only has to be there; the server judges it. */
fun EditText.isValidLoginPassword(): Boolean =
    text.toString().isNotEmpty().also { if (!it) error = context.getString(R.string.error_message_validate_password) }

/** A new account's password needs at least [REGISTER_PASSWORD_MIN_LENGTH] characters. */
fun EditText.isValidRegisterPassword(): Boolean =
    (text.length >= REGISTER_PASSWORD_MIN_LENGTH).also { if (!it) error = context.getString(R.string.minimum_ten_characters) }
