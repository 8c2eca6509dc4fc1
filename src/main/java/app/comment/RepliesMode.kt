/*
 * A fixed set of five modes, declared from NONE to LOADER.
 */
package app.comment

enum class RepliesMode {
    NONE,
    SHOW_REPLIES,
    SHOW_ONE_REPLY,
    SHOW_MORE_REPLIES,
    LOADER
}
