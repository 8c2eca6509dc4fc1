package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields default to null; callers must handle missing posts or meta.
 */
data class PostsResponseDto(
        @c_2("posts")
        val posts: List<PostDto>? = null,

        @c_2("meta")
        val meta: PostsMetaDto? = null
)
