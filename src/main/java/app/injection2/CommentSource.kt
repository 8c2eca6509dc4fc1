/*
 * Names the two kinds of item comments can come from.
 */
package app.injection2

enum class CommentSource {
    POST,
    ARTICLE
}
