package uk.co.valroro.disciple.core.service.music.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * The annotation strings are the wire names; renaming a constant is safe, changing a string is
 * not.
 */
enum class MusicViewTypeDto {
    @c_2("gallery")
    GALLERY,

    @c_2("article_list")
    ARTICLE_LIST,

    @c_2("folder")
    FOLDER,

    @c_2("list")
    LIST,
}
