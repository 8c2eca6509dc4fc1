/*
 * Builds an ACTION_SEND intent and wraps it in a chooser, so the user picks the receiving app each
 * time.
 */
package nav

import android.app.Activity
import android.content.Intent

/**
 * Shares a link as plain text through the system chooser, with the title as subject.
 */
class ShareHelper {

    /**
     * The url goes into EXTRA_TEXT as given, even when null. The title serves as both the subject
     * string and the chooser's heading.
     */
    fun share(url: String?, title: CharSequence, activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title.toString())
            putExtra(Intent.EXTRA_TEXT, url)
        }
        activity.startActivity(Intent.createChooser(intent, title))
    }

    /** A post's link, titled with its author's name, or with its text when the author has none. */
    fun sharePost(url: String, author: CharSequence, activity: Activity, content: String) =
        share(url, author.ifEmpty { content }, activity)
}
