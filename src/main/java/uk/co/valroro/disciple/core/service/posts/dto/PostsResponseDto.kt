/*
 * A Gson-mapped page of posts plus its pagination metadata; either one is null when it is absent
 * from the JSON.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

data class PostsResponseDto(
        @SerializedName("posts")
        val posts: List<PostDto>? = null,

        @SerializedName("meta")
        val meta: PostsMetaDto? = null
)
