/*
 * Plain constants with no fields, so callers compare them by identity or name.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

/**
 * The kinds of media a post, comment or avatar upload can carry.
 */
enum class UploadMediaFileType {
    IMAGE,
    VIDEO,
    GIF,
    LIVESTREAM
}
