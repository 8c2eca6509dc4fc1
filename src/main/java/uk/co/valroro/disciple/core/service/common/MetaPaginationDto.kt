package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName as c_2

/**
 * A null next marks no further page; totalCount may also be absent.
 */
class MetaPaginationDto(
    @c_2("next")
    val next: String? = null,
    @c_2("total_count")
    val totalCount: Int? = null
)
