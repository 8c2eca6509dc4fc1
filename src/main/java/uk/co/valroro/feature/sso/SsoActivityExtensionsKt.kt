package uk.co.valroro.feature.sso

import androidx.activity.ComponentActivity
import d.c_2

fun ComponentActivity.registerSsoAuthenticator(): SSOAuthenticator {
    val ssoAuthenticator = SSOAuthenticator { callback ->
        registerForActivityResult(c_2()) { callback(it) }
    }
    // Registered as a lifecycle observer so the authenticator follows this activity's lifecycle.
    lifecycle.addObserver(ssoAuthenticator)
    return ssoAuthenticator
}
