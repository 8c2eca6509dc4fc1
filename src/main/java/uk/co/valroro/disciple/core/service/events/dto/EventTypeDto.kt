package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

/**
 * Values are read by their lowercase JSON names, not by the constant names.
 */
enum class EventTypeDto {
    @SerializedName("gig") GIG,
    @SerializedName("livestream") LIVESTREAM,
    @SerializedName("other") OTHER
}
