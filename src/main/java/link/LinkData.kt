/*
 * title and description are nullable; imageUrl and url are not.
 */
package link

data class LinkData(
    val title: String?,
    val description: String?,
    val imageUrl: String,
    val url: String
)
