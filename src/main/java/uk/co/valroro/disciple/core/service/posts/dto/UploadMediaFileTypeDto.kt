/*
 * Images and videos are the only kinds an upload can be tagged with.
 */
package uk.co.valroro.disciple.core.service.posts.dto

/**
 * The media kinds that are uploaded to S3.
 */
enum class UploadMediaFileTypeDto {
    IMAGE,
    VIDEO
}
