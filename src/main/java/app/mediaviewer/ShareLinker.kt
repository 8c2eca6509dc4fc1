/*
 * Shows the Facebook share dialog from the held fragment, with link content built from a URL
 * string.
 */
package app.mediaviewer

import android.net.Uri
import androidx.fragment.app.Fragment
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

class ShareLinker(val fragment: Fragment) {

    fun shareLink(url: String) {
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .build()
        ShareDialog.show(fragment, content)
    }

}
