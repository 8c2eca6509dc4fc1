/*
 * Gson-mapped shape of the activities list response; every field is nullable and defaults to null,
 * so keys absent from the JSON stay null.
 */
package uk.co.valroro.disciple.core.repository.activities

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Response JSON of the activities list.
 */
class ActivitiesResponseDto(
        @SerializedName("activities") val activities: List<ActivityDto>? = null
) {
    /**
     * One entry of the activities array; ActivitiesConverter drops it when id is null.
     */
    class ActivityDto(
            @SerializedName("id") val id: String? = null,
            @SerializedName("seen") val seen: Boolean? = null,
            @SerializedName("text") val text: String? = null,
            @SerializedName("happened_at") val happenedAt: DateTime? = null,
            @SerializedName("action") val action: String? = null,
            @SerializedName("action_v2") val actionV2: String? = null,
            @SerializedName("image_url") val imageUrl: String? = null
    )
}
