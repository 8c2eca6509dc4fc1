/*
 * A poll question option read from JSON. id and content are read-only, while voted and votesCount
 * are var and can be changed in place after parsing.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

data class QuestionDto(

        @SerializedName("id")
        val id: Long? = null,

        @SerializedName("content")
        val content: String? = null,

        @SerializedName("voted")
        var voted: Boolean? = null,

        @SerializedName("votes_count")
        var votesCount: Int? = null
)
