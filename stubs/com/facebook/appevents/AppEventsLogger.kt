// Stand-in for Facebook's app-events logger (see com.facebook.FacebookSdk): nothing is sent anywhere.
package com.facebook.appevents

import android.app.Application

class AppEventsLogger private constructor() {
    companion object {
        @JvmStatic
        fun activateApp(application: Application) {
        }
    }
}
