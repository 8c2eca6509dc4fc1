/*
 * Serves as the entry point to app configuration. It hands out the AppRegistration, AppSections,
 * AppFeatures and AppPubNubConfig helpers it was built with, and answers other settings from the
 * latest configuration. When no configuration is loaded, those settings fall back to an empty
 * string, false, null or a new ConfigDto.Iap. loadConfiguration runs the service's fetch on the io
 * scheduler. watchConfigurationUpdate returns the same latestConfiguration holder that the getters
 * read.
 */
package uk.co.valroro.disciple.core.repository.app

import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.service.config.ConfigurationService
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.config.dto.UrlIconsDto
import uk.co.valroro.feature.configuration.data.ConfigDto

class AppRepository(
        private val configurationService: ConfigurationService,
        private val appRegistration: AppRegistration,
        private val appSections: AppSections,
        private val appFeatures: AppFeatures,
        private val appPubNubConfig: AppPubNubConfig) {

    private val latestConfig get() = configurationService.latestConfiguration.value as ConfigurationDto?

    fun analyticsId() = latestConfig?.analyticsAppId ?: ""

    fun analyticsUrl() = latestConfig?.analyticsUrl ?: ""

    fun appFeatures() = appFeatures

    fun appPubNub() = appPubNubConfig

    fun appRegistration() = appRegistration

    fun appSections() = appSections

    fun applicationId() = configurationService.jsonConfig.applicationId

    val areHashtagsEnabled get() = latestConfig?.areHashtagsEnabled ?: false

    fun groupsDashboardImage(): ImageFromApi? = latestConfig?.groupsDashboardImage?.let { image -> CommonConverter.convertImage(image) }

    fun hasRemoteConfiguration() = latestConfig != null

    fun iap() = latestConfig?.iap ?: ConfigDto.Iap()

    /**
     * Null config makes the elvis give true, which the negation turns to false; an empty URL gives
     * false; only a non-empty URL gives true.
     */
    fun isAnalyticsUrlValid() = !(latestConfig?.analyticsUrl?.isEmpty() ?: true)

    fun isGifUploadEnabled() = latestConfig?.gifUploadEnabled ?: false

    fun isStickerPacksEnabled() = latestConfig?.stickerPacksEnabled ?: false

    fun isMessagingEnabled() = latestConfig?.friendsMessagingEnabled ?: false

    fun liveStreamHoldingMessage(): String? = latestConfig?.liveStreamHoldingMessage

    /**
     * Both subscription and delivery happen on the io scheduler, so callers that update UI must
     * switch threads themselves.
     */
    fun loadConfiguration() = configurationService.getConfiguration()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())

    fun storeUrl() = latestConfig?.storeUrl

    fun urlIcons(): UrlIconsDto? = latestConfig?.urlIcons

    fun watchConfigurationUpdate() = configurationService.latestConfiguration
}
