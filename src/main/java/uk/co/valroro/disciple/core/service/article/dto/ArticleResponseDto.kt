/*
 * Wraps exactly one ArticleAssetDto, which cannot be null here.
 */
package uk.co.valroro.disciple.core.service.article.dto

data class ArticleResponseDto (
    val asset: ArticleAssetDto
)
