package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Where an uploaded file was stored: its generated name, the bucket and the object key.
 */
data class UploadMediaFileResultDto(
        val awsName: String,
        val bucketName: String,
        val key: String
)
