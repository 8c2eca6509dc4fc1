/*
 * One paragraph of post text, with hashtags and mentions that default to empty.
 */
package uk.co.valroro.disciple.core.repository.posts

data class PostParagraph(
  val content: String? = null,
  val edited: Boolean? = false,
  val hashtag: List<Hashtag> = listOf(),
  val mentions: List<Mention> = listOf()
)
