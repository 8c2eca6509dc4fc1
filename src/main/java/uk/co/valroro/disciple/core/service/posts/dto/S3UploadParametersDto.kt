/*
 * Bundles an S3 policy with its credentials as parsed from JSON.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

data class S3UploadParametersDto(
        @field:JsonName("policy") val policy: S3PolicyDto? = null,
        @field:JsonName("credentials") val credentials: S3CredentialsDto? = null
) {
    /**
     * Returns an empty string when either the policy or its bucket is null.
     */
    val bucketName: String
        get() = policy?.bucket ?: ""
}
