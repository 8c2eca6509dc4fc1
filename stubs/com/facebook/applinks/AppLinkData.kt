// Stand-in for Facebook's deferred app links (see com.facebook.FacebookSdk): there is no Facebook server,
// so no install ever carries a deferred link.
package com.facebook.applinks

import android.content.Context
import android.net.Uri

class AppLinkData private constructor(val targetUri: Uri?) {
    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, handler: CompletionHandler) {
            // Answers synchronously; the SDK answers on a background thread.
            handler.onDeferredAppLinkDataFetched(null)
        }
    }
}
