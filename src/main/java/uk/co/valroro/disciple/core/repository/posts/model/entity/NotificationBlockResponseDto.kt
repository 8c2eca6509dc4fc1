package uk.co.valroro.disciple.core.repository.posts.model.entity

/**
 * Whether notifications for one post are blocked for the current account.
 */
data class NotificationBlockResponseDto(
        val postNotificationBlock: Boolean
)
