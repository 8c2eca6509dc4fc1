/*
 * One poll option, whose vote state and count can be updated in place.
 */
package uk.co.valroro.disciple.core.repository.posts

data class PostQuestion(
  val id: Long,
  val content: String,
  var voted: Boolean,
  var votesCount: Int
)
