/*
 * Wraps the account that Gson reads from the JSON key "user".
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName

data class RegisterResponseDto(
    @field:SerializedName("user") val user: AccountDto
)
