/*
 * Has the same shape as the request, so the blocks from a read can be edited and sent back.
 */
package uk.co.valroro.disciple.core.service.settings.dto

data class NotificationBlocksResponseDto(
        val notificationBlocks: NotificationBlocksDto
)
