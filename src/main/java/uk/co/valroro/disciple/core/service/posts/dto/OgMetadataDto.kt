package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * Keys carry the "og:" prefix of Open Graph tags, so the colon must stay in each SerializedName. Every
 * field is optional and defaults to null.
 */
data class OgMetadataDto(@field:SerializedName("og:url")
                         val url: String? = null,
                         @field:SerializedName("og:type")
                         val type: String? = null,
                         @field:SerializedName("og:image")
                         val imageUrl: String? = null,
                         @field:SerializedName("og:title")
                         val title: String? = null,
                         @field:SerializedName("og:site_name")
                         val siteName: String? = null,
                         @field:SerializedName("og:description")
                         val description: String? = null)
