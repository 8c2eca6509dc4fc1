/*
 * Lists the post card parts WallWidget may show or hide.
 */
package wall

enum class WallComponent {
    AUTHOR,
    PARAGRAPH,
    PROCESSING,
    LINKS,
    POLL,
    BUTTON,
    IMAGE_LIST,
    SOCIAL_ACTIONS,
    STICKER,
    NO_COMMENT_ALLOWED,
    SCHEDULED
}
