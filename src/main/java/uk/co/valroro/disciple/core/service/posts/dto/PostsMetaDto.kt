/*
 * Pagination metadata for post lists, mapped by Gson from first, next and total_count; any field
 * may be null.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

class PostsMetaDto (
        @SerializedName("first")
        val first: String? = null,
        @SerializedName("next")
        val next: String? = null,
        @SerializedName("total_count")
        val totalCount: Int? = null
)
