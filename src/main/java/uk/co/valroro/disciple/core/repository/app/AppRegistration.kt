/*
 * Gives registration and login settings. The jsonConfig-backed members can be read at any time,
 * while legal and loginUsingMagicLinks read the latest configuration and so need one loaded first.
 */
package uk.co.valroro.disciple.core.repository.app

import uk.co.valroro.disciple.core.service.config.ConfigurationService
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.disciple.core.service.config.dto.SentryDto

class AppRegistration(private val configurationService: ConfigurationService) {

    // Throws when no configuration has been loaded yet
    private val latestConfig get() = configurationService.latestConfiguration.value!!

    fun freeApplication(): Boolean = configurationService.jsonConfig.freeApplication

    val onboardingVideoUrl get() = configurationService.jsonConfig.onboardingVideoUrl

    fun legal(): LegalDto? = latestConfig.legal

    fun loginUsingMagicLinks(): Boolean = latestConfig.loginUsingMagicLinks

    fun sentry(): SentryDto? = configurationService.jsonConfig.sentry
}
