// Stand-in for Facebook's app-events logger (see com.facebook.FacebookSdk): nothing is sent anywhere.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {

    fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency?, parameters: Bundle?) {
    }

    fun logEvent(eventName: String, parameters: Bundle?) {
    }

    fun flush() {
    }

    companion object {
        /**
         * Unlike the SDK's, which tracks app sessions, activateApp here does nothing.
         */
        @JvmStatic
        fun activateApp(application: Application) {
        }

        @JvmStatic
        fun activateApp(application: Application, applicationId: String) {
        }

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()
    }
}
