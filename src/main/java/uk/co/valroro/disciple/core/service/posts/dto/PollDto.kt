package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Both results-hidden flags are Boolean? rather than Boolean, so absent must be told apart from
 * false. Null endsAt and null questions are allowed.
 */
data class PollDto(@field:SerializedName("id")
                   val id: Long? = null,
                   @field:SerializedName("ends_at")
                   val endsAt: DateTime? = null,
                   @field:SerializedName("results_hidden_until_finished")
                   val resultsHiddenUntilFinished: Boolean? = null,
                   @field:SerializedName("results_hidden_until_voted")
                   val resultsHiddenUntilVoted: Boolean? = null,
                   @field:SerializedName("questions")
                   val questions: List<QuestionDto>? = null)
