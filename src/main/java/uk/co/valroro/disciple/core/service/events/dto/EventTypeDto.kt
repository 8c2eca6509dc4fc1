/*
 * Event kinds, each constant bound by Gson to a lowercase JSON string.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName as JsonName

enum class EventTypeDto {
    @JsonName("gig") GIG,
    @JsonName("livestream") LIVESTREAM,
    @JsonName("other") OTHER
}
