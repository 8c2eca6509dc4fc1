/*
 * Names where content can be shared: Facebook, Twitter, or all.
 */
package app.mediaviewer

enum class ShareTarget {
    FACEBOOK, TWITTER, ALL
}
