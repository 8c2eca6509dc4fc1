/*
 * Builds one ACTION_SEND text intent; a copy pinned to the Twitter app's package is started when
 * the package manager resolves it, otherwise the unpinned intent goes through a chooser.
 */
package twitter

import android.app.Activity
import android.content.Intent

/** Shares a link as a tweet: to the Twitter app when it is installed, else through the system's share sheet. */
class TwitterShareBuilder(private val activity: Activity) {

    private var url: String? = null

    fun url(url: String) = apply { this.url = url }

    fun share() {
        // With no url() call, EXTRA_TEXT is put as null.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        val twitter = Intent(intent).setPackage(TWITTER_PACKAGE)
        activity.startActivity(if (twitter.resolveActivity(activity.packageManager) != null) twitter else Intent.createChooser(intent, null))
    }

    private companion object {
        const val TWITTER_PACKAGE = "com.twitter.android"
    }
}
