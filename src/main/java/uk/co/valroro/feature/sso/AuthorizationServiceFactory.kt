/*
 * Builds a new AppAuth AuthorizationService bound to the application context on each call.
 */
package uk.co.valroro.feature.sso

import android.app.Application
import net.openid.appauth.AuthorizationService

class AuthorizationServiceFactory(private val application: Application) {
    fun createAuthorizationService() = AuthorizationService(application)
}
