/*
 * Gson writes the property under the notifications_enabled key, so renaming the property leaves
 * the JSON unchanged.
 */
package uk.co.valroro.disciple.core.service.settings.dto

import com.google.gson.annotations.SerializedName

class NotificationEnabledDto(
        @SerializedName("notifications_enabled")
        val notificationEsnabled: Boolean
)
