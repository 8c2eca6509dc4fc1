/*
 * Snapshot of a post author's display state: identity, avatar and placeholder, verification,
 * publish location, sponsorship and badges.
 */
package author

import app.image.ImageLoader.AvatarPlaceholder

import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

data class AuthorData(
    val authorId: String,
    val name: String,
    val placeHolderId: AvatarPlaceholder,
    val avatar: ImageFromApi?,
    val verified: Boolean,
    val publishedIn: CharSequence?,
    val groupName: String?,
    val sponsored: Boolean?,
    val badgesEnabled: Boolean,
    val badges: List<Badge>,
)
