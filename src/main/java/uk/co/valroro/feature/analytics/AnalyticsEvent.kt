package uk.co.valroro.feature.analytics

import java.util.UUID
import com.google.gson.annotations.SerializedName as c_2

/**
 * The id and the timestamp default to new values, so each event built without them is unique and
 * stamped with its creation time.
 */
data class AnalyticsEvent(

    @field:c_2("name") val name: String,
    @field:c_2("attributes") val attributes: Map<String, String> = emptyMap(),
    @field:c_2("id") val id: String = UUID.randomUUID().toString(),
    @field:c_2("at") val at: Long = System.currentTimeMillis()
)
