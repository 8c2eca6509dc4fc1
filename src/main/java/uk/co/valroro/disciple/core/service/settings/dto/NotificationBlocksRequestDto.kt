/*
 * Wraps the block set in a notificationBlocks field for the update request.
 */
package uk.co.valroro.disciple.core.service.settings.dto

data class NotificationBlocksRequestDto(
        val notificationBlocks: NotificationBlocksDto
)
