/*
 * Immutable file details; only id and the Joda-Time publishedAt are non-null, and every other
 * field may be null.
 */
package uk.co.valroro.disciple.core.service.article.dto

import org.joda.time.DateTime

data class ArticleFileDto (
    val id: Long,
    val title: String?,
    val summary: String?,
    val publishedAt: DateTime,
    val publicUrl: String?,
    val displayUrl: String?,
    val commentable: Boolean?,
    val likeable: Boolean?
)
