/*
 * Describes an action button from JSON: id, label text, target url, a secret flag and a product
 * name, each nullable.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

data class ActionButtonDto(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("text")
    val text: String? = null,

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("secret")
    val secret: Boolean? = null,

    @SerializedName("product_name")
    val productName: String? = null
)
