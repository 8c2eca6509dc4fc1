/*
 * Kinds of wall; only SCHEDULED changes how GroupWallViewModel loads posts.
 */
package app.feed

enum class WallType {
    FEED, ACCOUNT, FRIEND, SCHEDULED
}
