/*
 * The constants are lower case, so a constant's name() is the path segment itself, such as posts.
 */
package uk.co.valroro.model

/**
 * What a comment is written on, by the name the backend's comment paths use for it
 * (`/api/v1/{type}/{id}/comments`): a wall post, an archive file or article, or another comment.
 */
enum class AssetType {
    posts,
    files,
    comments
}
