package uk.co.valroro.disciple.core.repository.activities

import com.google.gson.annotations.SerializedName

/**
 * Response JSON with the total count of new activities.
 */
class ActivitiesTotalCountDto(
        @SerializedName("total_count") val totalCount: Int? = null
)
