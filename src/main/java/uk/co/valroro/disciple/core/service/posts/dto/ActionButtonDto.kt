package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable, so a button missing any key still deserializes.
 */
data class ActionButtonDto(
    @c_2("id")
    val id: Int? = null,

    @c_2("text")
    val text: String? = null,

    @c_2("url")
    val url: String? = null,

    @c_2("secret")
    val secret: Boolean? = null,

    @c_2("product_name")
    val productName: String? = null
)
