/*
 * Gson maps JSON ad renditions keyed "240p" through "720p" and "low_bitrate" onto these nullable
 * fields, and any absent key leaves its field null.
 */
package uk.co.valroro.disciple.core.service.video.dto

import com.google.gson.annotations.SerializedName

class AdOutputsDto {

    @SerializedName("240p")
    var ad240p: AdInnerDataDto? = null

    @SerializedName("360p")
    var ad360p: AdInnerDataDto? = null

    @SerializedName("480p")
    var ad480p: AdInnerDataDto? = null

    @SerializedName("720p")
    var ad720p: AdInnerDataDto? = null

    @SerializedName("low_bitrate")
    var adLowBitrate: AdInnerDataDto? = null
}
