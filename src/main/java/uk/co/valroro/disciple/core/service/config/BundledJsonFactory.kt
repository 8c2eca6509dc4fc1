/*
 * Contract for a factory whose single call produces a JsonConfigurationDto.
 */
package uk.co.valroro.disciple.core.service.config

import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto

interface BundledJsonFactory {
    fun create(): JsonConfigurationDto
}
