package avatar

import app.image.ImageLoader.AvatarPlaceholder
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/**
 * What one avatar shows: the member's picture (or the placeholder shape), the verified mark and an
 * optional badge (its name and its image URL).
 */
data class AvatarData(
    val id: String,
    val avatar: ImageFromApi?,
    val placeholder: AvatarPlaceholder,
    val badgeText: String?,
    val badgeImageUrl: String?,
    val isVerified: Boolean
)
