/*
 * Pairs a notification snapshot with a type string in a single response object.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class UserNotificationsResponse(
    val type: String,
    val `object`: UserNotifications
)
