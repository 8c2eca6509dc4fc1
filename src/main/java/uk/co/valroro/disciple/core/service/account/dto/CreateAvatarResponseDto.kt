/*
 * Gson fills the mutable avatar field from the JSON key image, otherwise it stays null.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.annotations.SerializedName

class CreateAvatarResponseDto {
    @SerializedName("image")
    var avatar: AvatarDataHolder? = null
}
