/*
 * isVisible decides whether CommentMenu keeps the item; isEnabled decides whether CardStyler lets
 * it be picked.
 */
package menu

data class CommentMenuItem(
    val action: CommentMenuAction,
    val isEnabled: Boolean,
    val isVisible: Boolean,
    val title: String
)
