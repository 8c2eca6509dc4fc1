/*
 * Immutable data class for one asset, nesting an optional ArticleFileDto; nullable fields may be
 * null, but counts and flags cannot.
 */
package uk.co.valroro.disciple.core.service.article.dto

data class ArticleAssetDto (
    val id: Long,
    val name: String,
    val fileType: String,
    val premiumOnly: Boolean,
    val productName: String?,
    val contentTags: List<String>?,
    val meta: String?,
    val downloadable: Boolean,
    val commentsCount: Int,
    val likesCount: Int,
    val file: ArticleFileDto?
)
