/*
 * Holds one analytics event; when not given, the id is a random UUID and the time is the creation
 * time in epoch milliseconds.
 */
package uk.co.valroro.feature.analytics

import java.util.UUID
import com.google.gson.annotations.SerializedName

data class AnalyticsEvent(

    @field:SerializedName("name") val name: String,
    @field:SerializedName("attributes") val attributes: Map<String, String> = emptyMap(),
    @field:SerializedName("id") val id: String = UUID.randomUUID().toString(),
    @field:SerializedName("at") val at: Long = System.currentTimeMillis()
)
