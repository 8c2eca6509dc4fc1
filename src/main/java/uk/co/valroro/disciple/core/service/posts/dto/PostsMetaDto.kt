package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so any of them may be missing.
 */
class PostsMetaDto (
        @c_2("first")
        val first: String? = null,
        @c_2("next")
        val next: String? = null,
        @c_2("total_count")
        val totalCount: Int? = null
)
