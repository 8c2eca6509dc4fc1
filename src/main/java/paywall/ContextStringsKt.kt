/*
 * Looks up optional string resources by name at run time and turns them into display text. A name
 * lookup returns id 0 when the app defines no such string, so the cancel and no-internet helpers
 * return null then. The forgot-password helper falls back to a fixed string, or else builds HTML
 * text carrying the tint color and the support email.
 */
package paywall

import android.content.Context
import androidx.core.text.HtmlCompat
import app.theme.ColorRole
import app.ui.StringIds

internal fun Context.getCancelButtonText(): CharSequence? {
    val id = resources.getIdentifier("cancel_button", "string", packageName)
    return if (id == 0) {
        null
    } else {
        getString(id)
    }
}

fun Context.getSupportEmailResId(): Int = resources.getIdentifier("forgot_pasword_email_support", "string", packageName)

internal fun Context.getForgotPasswordText(): CharSequence {
    val emailResId = this.getSupportEmailResId()
    // With no support email string defined, the fixed text without an email is shown instead.
    return if (emailResId == 0) {
        resources.getString(StringIds.forgotPasswordNoSupportEmail)
    } else {
        val email = resources.getString(emailResId)
        // The ARGB int is formatted as eight hex digits with alpha first, padded with leading
        // zeros, e.g. 0xFF2196F3 gives "#ff2196f3".
        val color = String.format("#%08x", ColorRole.WALL_TINT.colorInt(this))
        // The format string takes the color first and the email second, and its markup is parsed
        // just below.
        val text = resources.getString(StringIds.forgotPasswordSupportEmail, color, email)
        HtmlCompat.fromHtml(
            text,
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
    }
}

internal fun Context.getNoInternetText(): CharSequence? {
    val id = resources.getIdentifier("no_internet_connection", "string", packageName)
    return if (id == 0) {
        null
    } else {
        getString(id)
    }
}
