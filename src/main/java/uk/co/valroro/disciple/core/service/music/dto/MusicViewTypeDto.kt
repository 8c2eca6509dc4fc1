/*
 * Maps each of the four view type strings in the JSON to an enum constant through Gson's
 * SerializedName.
 */
package uk.co.valroro.disciple.core.service.music.dto

import com.google.gson.annotations.SerializedName

enum class MusicViewTypeDto {
    @SerializedName("gallery")
    GALLERY,

    @SerializedName("article_list")
    ARTICLE_LIST,

    @SerializedName("folder")
    FOLDER,

    @SerializedName("list")
    LIST,
}
