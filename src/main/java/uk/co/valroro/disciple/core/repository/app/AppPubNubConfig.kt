/*
 * Reads the PubNub settings from the latest configuration on every access. pubnub is null when no
 * configuration is loaded or the configuration has none, and pubnubPrefix then falls back to an
 * empty string.
 */
package uk.co.valroro.disciple.core.repository.app

import uk.co.valroro.disciple.core.service.config.ConfigurationService
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.feature.configuration.data.ConfigDto

class AppPubNubConfig(val configurationService: ConfigurationService) {
    private val latestConfig get() = configurationService.latestConfiguration.value as ConfigurationDto?

    val pubnub: ConfigDto.Pubnub? get() = latestConfig?.pubnub

    val pubnubPrefix: String get() = pubnub?.prefix ?: ""
}
