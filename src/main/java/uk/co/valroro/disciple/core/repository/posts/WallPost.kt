/*
 * Immutable model of one wall post, combining metadata, text, image and optional author, buttons,
 * links, media, poll, schedule and group; only id, metadata, paragraph and imageLink must be
 * given.
 */
package uk.co.valroro.disciple.core.repository.posts

import app.billing.SubscriptionPlan
import java.time.ZonedDateTime
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

data class WallPost(
  override val id: String,
  val metadata: PostMetadata,
  val paragraph: PostParagraph,
  val author: PostAuthor? = null,
  val buttons: List<PostActionButton> = emptyList(),
  val links: List<PostExternalLink> = emptyList(),
  val imageLink: PostImageLink,
  val media: List<PostMedia> = emptyList(),
  val poll: PostPoll? = null,
  val isLoading: Boolean = false,
  val requiredPlans: List<SubscriptionPlan> = emptyList(),
  val scheduledAt: ZonedDateTime? = null,
  val groupName: String? = null
) : WithEntityId {

  /**
   * Derived on every read, true when at least one subscription plan is listed and false for the
   * default empty list.
   */
  val subscriberOnly: Boolean get() = requiredPlans.isNotEmpty()
}
