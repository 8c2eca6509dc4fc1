/*
 * Creates an SSOAuthenticator whose launcher factory registers a StartActivityForResult contract
 * on this activity, then attaches it to the activity's lifecycle as an observer.
 */
package uk.co.valroro.feature.sso

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

fun ComponentActivity.registerSsoAuthenticator(): SSOAuthenticator {
    val ssoAuthenticator = SSOAuthenticator { callback ->
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { callback(it) }
    }
    lifecycle.addObserver(ssoAuthenticator)
    return ssoAuthenticator
}
