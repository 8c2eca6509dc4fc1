package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName as c_2

/**
 * Versions are keyed by name; a missing map stays null, not empty.
 */
data class CommonImageVersionsDto(
    @c_2("id")
    val id: Long? = null,
    @c_2("versions")
    val versions: Map<String, CommonImageVersionDto>? = null
)
