/*
 * Models comment content as a closed set of three variants: empty, authored (with an author
 * string) and mention (with nullable text and Long mentions). Every variant passes its enabled and
 * visible flags to the base.
 */
package app.comment

sealed class CommentContent(val enabled: Boolean,
                            val visible: Boolean) {
    /**
     * isEnabled and isVisible return the same values as enabled and visible.
     */
    val isEnabled get() = enabled
    val isVisible get() = visible

    class EmptyContent(enabled: Boolean,
                       visible: Boolean) : CommentContent(enabled = enabled, visible = visible)
    class AuthoredContent(enabled: Boolean,
                          visible: Boolean,
                          val author: String) : CommentContent(enabled, visible)

    class MentionContent(enabled: Boolean,
                         visible: Boolean,
                         val text: CharSequence?,
                         val mentions: List<Long>) : CommentContent(enabled, visible)
}
