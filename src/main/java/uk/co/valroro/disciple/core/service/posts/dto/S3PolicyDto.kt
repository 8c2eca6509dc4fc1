/*
 * Gives the region, bucket and key prefix for an S3 upload, each nullable and mapped from JSON.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

data class S3PolicyDto(
        @field:JsonName("region") val region: String? = null,
        @field:JsonName("bucket") val bucket: String? = null,
        @field:JsonName("key_prefix") val keyPrefix: String? = null
)
