package actionbar

/**
 * NONE means no friend or user profile scope applies.
 */
enum class ProfileScope {
    NONE,
    FRIEND_PROFILE,
    USER_PROFILE
}
