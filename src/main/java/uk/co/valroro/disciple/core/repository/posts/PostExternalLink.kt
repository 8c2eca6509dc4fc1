/*
 * Holds external link metadata; only canonicalUrl is nullable, others default to empty strings.
 */
package uk.co.valroro.disciple.core.repository.posts

data class PostExternalLink(
        val canonicalUrl: String? = null,
        val url: String = "",
        val type: String = "",
        val imageUrl: String = "",
        val title: String = "",
        val siteName: String = "",
        val description: String = ""
)
