/*
 * Pagination metadata that Gson reads from JSON: strings under "first" and "next", plus a total
 * count and a page count, each nullable.
 */
package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName

data class MetaPaginationDto2(
    @SerializedName("first")
    val first: String? = null,
    @SerializedName("next")
    val next: String? = null,
    @SerializedName("total_count")
    val totalCount: Int? = null,
    @SerializedName("total_pages")
    val totalPages: Int? = null
)
