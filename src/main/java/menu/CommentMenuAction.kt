/*
 * Post actions and comment actions are kept together in one enum.
 */
package menu

enum class CommentMenuAction {
    BLOCK_POST_NOTIFICATIONS,
    EDIT_POST,
    DELETE_POST,
    REPORT_POST,
    EDIT_COMMENT,
    DELETE_COMMENT,
    REPORT_COMMENT
}
