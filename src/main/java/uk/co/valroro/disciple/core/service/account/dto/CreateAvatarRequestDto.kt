/*
 * Gson writes fileUrl under the JSON key file_url; it defaults to null.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName

data class CreateAvatarRequestDto(@SerializedName("file_url") val fileUrl: String? = null)
