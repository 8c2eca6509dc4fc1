package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName as c_2

/**
 * Adds first and totalPages to MetaPaginationDto; every field may be null.
 */
data class MetaPaginationDto2(
    @c_2("first")
    val first: String? = null,
    @c_2("next")
    val next: String? = null,
    @c_2("total_count")
    val totalCount: Int? = null,
    @c_2("total_pages")
    val totalPages: Int? = null
)
