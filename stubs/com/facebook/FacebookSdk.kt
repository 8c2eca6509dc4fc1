// Stand-in for the Facebook SDK (com.facebook:facebook-core), an ads and analytics service that talks to
// Facebook's servers and is not rebuilt here: the members the app calls, with no network.
package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun sdkInitialize(context: Context) {
    }

    /**
     * Drops the id, unlike the SDK, which keeps it and returns it from getApplicationId.
     */
    @JvmStatic
    fun setApplicationId(applicationId: String) {
    }
}
