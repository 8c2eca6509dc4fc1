/*
 * Builds an ACTION_SENDTO intent with a mailto: URI, which email apps handle. It carries the
 * recipient, subject and body as extras and is wrapped in a chooser with the given title.
 */
package app.nav

import android.content.Intent
import android.net.Uri

/**
 * Builds the intent that opens a mail app addressed to the support email.
 */
object SupportEmailIntent {

  fun create(email: String, subject: String, body: String, chooserTitle: String): Intent {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
      .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
      .putExtra(Intent.EXTRA_SUBJECT, subject)
      .putExtra(Intent.EXTRA_TEXT, body)
    return Intent.createChooser(intent, chooserTitle)
  }
}
