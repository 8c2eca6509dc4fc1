package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * voted and votesCount are mutable so they can change after a vote without building a new object.
 */
data class QuestionDto(

        @c_2("id")
        val id: Long? = null,

        @c_2("content")
        val content: String? = null,

        @c_2("voted")
        var voted: Boolean? = null,

        @c_2("votes_count")
        var votesCount: Int? = null
)
