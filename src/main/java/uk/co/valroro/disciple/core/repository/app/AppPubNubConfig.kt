package uk.co.valroro.disciple.core.repository.app

import uk.co.valroro.disciple.core.service.config.ConfigurationService
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.messaging.dto.PubnubChannelNamesDto

/**
 * Reads PubNub channel names from the latest configuration; both methods tolerate a missing one.
 */
class AppPubNubConfig(val configurationService: ConfigurationService) {
    private val latestConfig get() = configurationService.latestConfiguration.value as ConfigurationDto?

    fun getPubnub(): PubnubChannelNamesDto? = latestConfig?.pubnub

    /**
     * Empty prefix when no configuration or no pubnub block is present.
     */
    fun getPubnubPrefix(): String = getPubnub()?.prefix ?: ""
}
