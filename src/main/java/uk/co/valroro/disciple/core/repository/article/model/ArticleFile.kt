/*
 * Immutable article file model. Its commentable and likeable fields are non-null because the
 * converter defaults missing values to true.
 */
package uk.co.valroro.disciple.core.repository.article.model

import org.joda.time.DateTime

data class ArticleFile(
        val id: Long,
        val title: String?,
        val summary: String?,
        val publishedAt: DateTime,
        val publicUrl: String?,
        val displayUrl: String?,
        val commentable: Boolean,
        val likeable: Boolean
)
