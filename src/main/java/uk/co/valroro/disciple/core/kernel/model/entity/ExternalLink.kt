package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * Domain model representing an 'external link', as distinct from an internal link
 * within the application.
 */
data class ExternalLink(
    val canonicalUrl: String?,
    val url: String = "",
    val type: String = "",
    val imageUrl: String = "",
    val title: String = "",
    val siteName: String = "",
    val description: String = ""
)
