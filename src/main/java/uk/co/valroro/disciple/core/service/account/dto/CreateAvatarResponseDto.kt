package uk.co.valroro.disciple.core.service.account.dto

import kc.SerializedName

class CreateAvatarResponseDto {
    /**
     * The server sends the avatar under the key image.
     */
    @SerializedName("image")
    var avatar: AvatarDataHolder? = null
}
