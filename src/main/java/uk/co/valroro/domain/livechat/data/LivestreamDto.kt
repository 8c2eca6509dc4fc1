/*
 * Gson model of a livestream record. Every field defaults to null, so keys missing from the JSON
 * stay null. Broadcasting and viewing carry separate application ids.
 */
package uk.co.valroro.domain.livechat.data

import com.google.gson.annotations.SerializedName

data class LivestreamDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("group_key") val groupKey: String? = null,
    @SerializedName("resource_uri") val resourceUri: String? = null,
    @SerializedName("broadcast_application_id") val broadcastApplicationId: String? = null,
    @SerializedName("view_application_id") val viewApplicationId: String? = null,
)
