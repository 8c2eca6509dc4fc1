// Stand-in for the Facebook SDK's share dialog (com.facebook:facebook-share), which needs Facebook's app or servers
// and is not served: it hands the link to the system's share sheet instead.
package com.facebook.share.widget

import android.content.Intent
import androidx.fragment.app.Fragment
import com.facebook.share.model.ShareLinkContent

object ShareDialog {

    @JvmStatic
    fun show(fragment: Fragment, content: ShareLinkContent) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content.contentUrl?.toString())
        fragment.startActivity(Intent.createChooser(send, null))
    }
}
