/*
 * Reads navigation from the latest configuration on every call and keeps only well-formed
 * sections. A missing config or navigation yields an empty list, and home yields null without a
 * config.
 */
package uk.co.valroro.disciple.core.repository.app

import uk.co.valroro.disciple.core.service.config.ConfigurationService

class AppSections(val configurationService: ConfigurationService) {

    fun getWellFormedSections() = configurationService.latestConfiguration
            .value
            ?.navigation
            ?.filter { it.isWellFormed }
            ?: emptyList()

    fun home() = configurationService.latestConfiguration.value?.homeNavigationItem
}
