package uk.co.valroro.feature.configuration.data

import app.config.BooleanSource
import app.config.BundledConfigurationSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

/**
 * Emits true when the fetched configuration enables both forced trial and subscriptions,
 * or when the bundled configuration forces premium for an application that is not free.
 */
class IsFreeApplicationUseCase(
    private val getBundledConfiguration: BundledConfigurationSource,
    private val getConfiguration: GetConfiguration
) : BooleanSource {
    /**
     * The bundled configuration is read only after the network configuration arrives, so a network
     * failure fails the whole result.
     */
    override fun invoke(): Single<Boolean> {
        return getConfiguration()
            .subscribeOn(Schedulers.io())
            .flatMap { configuration ->
                getBundledConfiguration().map { jsonConfig ->
                    val isForcedTrialEnable = configuration.forcedTrialEnabled ?: false
                    // Null flags from the server count as disabled.
                    val isSubscriptionsEnabled = configuration.subscriptionsEnabled ?: false

                    (isForcedTrialEnable && isSubscriptionsEnabled) || (!jsonConfig.isFreeApplication && jsonConfig.forcePremium)
                }
            }
    }
}
