/*
 * Pagination metadata that Gson reads: a string under "next" and the total count, both nullable.
 */
package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName

class MetaPaginationDto(
    @SerializedName("next")
    val next: String? = null,
    @SerializedName("total_count")
    val totalCount: Int? = null
)
