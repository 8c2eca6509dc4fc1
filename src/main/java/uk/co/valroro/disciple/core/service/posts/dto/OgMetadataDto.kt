/*
 * Maps Open Graph metadata keys, each prefixed og:, onto plain Kotlin property names so callers
 * read url or title rather than colon-bearing keys.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field defaults to null, so an og key absent from the JSON leaves its property null;
 * og:image fills imageUrl and og:site_name fills siteName.
 */
data class OgMetadataDto(@field:JsonName("og:url")
                         val url: String? = null,
                         @field:JsonName("og:type")
                         val type: String? = null,
                         @field:JsonName("og:image")
                         val imageUrl: String? = null,
                         @field:JsonName("og:title")
                         val title: String? = null,
                         @field:JsonName("og:site_name")
                         val siteName: String? = null,
                         @field:JsonName("og:description")
                         val description: String? = null)
