/*
 * Wraps AppAuth's callback-based discovery fetch in an RxJava Single. Subscribing starts
 * fetchFromUrl on the parsed endpoint, and the callback emits the configuration, the reported
 * error, or a NoSuchElementException when neither arrives. Nothing runs until subscription, and
 * each subscription issues its own request.
 */
package uk.co.valroro.feature.sso

import android.net.Uri
import io.reactivex.Single
import io.reactivex.SingleEmitter
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration
import java.util.NoSuchElementException

class DiscoveryFetcher {
    fun fetchDiscoveryDocument(discoveryEndpoint: String): Single<AuthorizationServiceConfiguration> =
        Single.create { emitter ->
            requestDiscovery(discoveryEndpoint, emitter)
        }

    private fun requestDiscovery(
        discoveryEndpoint: String,
        emitter: SingleEmitter<AuthorizationServiceConfiguration>
    ) {
        AuthorizationServiceConfiguration.fetchFromUrl(
            Uri.parse(discoveryEndpoint),
            { config, err -> handleDiscoveryResult(emitter, config, err) }
        )
    }

    private fun handleDiscoveryResult(
        emitter: SingleEmitter<AuthorizationServiceConfiguration>,
        config: AuthorizationServiceConfiguration?,
        err: AuthorizationException?
    ) {
        // Emission is skipped once the subscriber has disposed, because the fetch itself has no
        // cancel hook and may still call back.
        if (!emitter.isDisposed) {
            when {
                config != null -> emitter.onSuccess(config)
                err != null -> emitter.onError(err)
                else -> emitter.onError(NoSuchElementException("Failed to receive result from fetchFromUrl"))
            }
        }
    }
}
