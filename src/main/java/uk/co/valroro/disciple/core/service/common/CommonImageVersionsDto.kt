/*
 * Pairs an image id with its renditions, keyed by string, as Gson reads them.
 */
package uk.co.valroro.disciple.core.service.common

import com.google.gson.annotations.SerializedName

data class CommonImageVersionsDto(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("versions")
    val versions: Map<String, CommonImageVersionDto>? = null
)
