/*
 * Holds temporary S3 credentials parsed by Gson from snake_case JSON keys, each field nullable.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

data class S3CredentialsDto(
        @field:JsonName("access_key_id") val accessKeyId: String? = null,
        @field:JsonName("secret_access_key") val secretAccessKey: String? = null,
        @field:JsonName("session_token") val sessionToken: String? = null,
        @field:JsonName("expiration") val expiration: String? = null
)
