package app.linkpreview

/**
 * The preview card of a link being added to a comment: its title, the site it comes from (shown
 * under the title) and its image.
 */
data class AddLinkData(
    val title: String?,
    val description: String?,
    val imageUrl: String?
)
