package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * All fields may be null; the JSON keys map to camelCase names through SerializedName.
 */
data class S3PolicyDto(
        @field:SerializedName("region") val region: String? = null,
        @field:SerializedName("bucket") val bucket: String? = null,
        @field:SerializedName("key_prefix") val keyPrefix: String? = null
)
