/*
 * Lists the content scopes: none, an archive, or a hashtag.
 */
package actionbar

enum class ContentScope {
    NONE,
    ARCHIVE,
    HASHTAG
}
