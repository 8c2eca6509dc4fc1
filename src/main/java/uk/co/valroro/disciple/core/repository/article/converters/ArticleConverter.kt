/*
 * Maps service-layer article DTOs onto repository model objects. convertArticleResponse takes the
 * response's asset and hands it to convertArticleAsset. That method copies fields one-to-one and
 * passes the nested file to convertArticleFile. The object holds no state, so calls need no
 * particular order.
 */
package uk.co.valroro.disciple.core.repository.article.converters

import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset
import uk.co.valroro.disciple.core.repository.article.model.ArticleFile
import uk.co.valroro.disciple.core.service.article.dto.ArticleAssetDto
import uk.co.valroro.disciple.core.service.article.dto.ArticleFileDto
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto

/**
 * Converter for article data to the Model
 */
object ArticleConverter {

    /**
     * Converts ArticleAsset DTO to ArticleAsset model object
     */
    fun convertArticleAsset(entry: ArticleAssetDto): ArticleAsset {
        return ArticleAsset(
            id = entry.id,
            name = entry.name,
            fileType = entry.fileType,
            premiumOnly = entry.premiumOnly,
            productName = entry.productName,
            contentTags = entry.contentTags,
            meta = entry.meta,
            downloadable = entry.downloadable,
            commentsCount = entry.commentsCount,
            likesCount = entry.likesCount,
            file = ArticleConverter.convertArticleFile(entry.file)
        )
    }

    /**
     * Converts ArticleFile DTO to ArticleFile model object
     */
    fun convertArticleFile(dto: ArticleFileDto?): ArticleFile? {
        // A missing file DTO gives an asset whose file is null, not an error.
        if (dto == null) {
            return null;
        }

        // Null commentable or likeable flags default to true. For example, a DTO with likeable =
        // null yields likeable = true, while an explicit false stays false.
        return ArticleFile(
            id = dto.id,
            title = dto.title,
            summary = dto.summary,
            publishedAt = dto.publishedAt,
            publicUrl = dto.publicUrl,
            displayUrl = dto.displayUrl,
            commentable = if (dto.commentable == null) true else dto.commentable,
            likeable = if (dto.likeable == null) true else dto.likeable
        )
    }

    /**
     * Reads only entry.asset from the response.
     */
    fun convertArticleResponse(entry: ArticleResponseDto): ArticleAsset {
        return ArticleConverter.convertArticleAsset(entry.asset)
    }

}
