/*
 * Receives the comment's CommentLinkViewModel as its only argument.
 */
package link

import app.link.CommentLinkViewModel

/**
 * A tap on a comment's link preview.
 */
interface CommentItemCallbacks {
    fun onLinkWidgetAttached(linkWidgetVM: CommentLinkViewModel)
}
