package app.account.delete

import android.content.Context

/**
 * Looks up a string resource by name at runtime and returns null when no such resource exists.
 */
fun Context.getEmailSupportText(): CharSequence? {
    val supportTextId = resources.getIdentifier("forgot_pasword_email_support", "string", packageName)
    return when {
        supportTextId == 0 -> null
        else -> getString(supportTextId)
    }
}
