/*
 * Holds one badge's optional display name and optional icon URL.
 */
package app.badge

data class Badge(
    val name: String? = null,
    val iconUrl: String? = null,
)
