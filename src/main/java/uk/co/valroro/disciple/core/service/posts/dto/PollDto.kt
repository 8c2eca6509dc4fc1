/*
 * Gson-mapped poll carrying an id, a Joda end time, two result-visibility flags and a list of
 * QuestionDto entries.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Both visibility flags are nullable Booleans, so a missing key yields null rather than false and
 * must be handled as its own case.
 */
data class PollDto(@field:JsonName("id")
                   val id: Long? = null,
                   @field:JsonName("ends_at")
                   val endsAt: DateTime? = null,
                   @field:JsonName("results_hidden_until_finished")
                   val resultsHiddenUntilFinished: Boolean? = null,
                   @field:JsonName("results_hidden_until_voted")
                   val resultsHiddenUntilVoted: Boolean? = null,
                   @field:JsonName("questions")
                   val questions: List<QuestionDto>? = null)
