package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a response missing any key still builds; callers
 * must check each value.
 */
data class S3CredentialsDto(
        @field:SerializedName("access_key_id") val accessKeyId: String? = null,
        @field:SerializedName("secret_access_key") val secretAccessKey: String? = null,
        @field:SerializedName("session_token") val sessionToken: String? = null,
        @field:SerializedName("expiration") val expiration: String? = null
)
