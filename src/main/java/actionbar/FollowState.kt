/*
 * Holds a mutable follow mode paired with an optional user name.
 */
package actionbar

data class FollowState(
    var mode: FollowMode,
    val userName: String?) {

    enum class FollowMode {
        NONE, FOLLOW, UNFOLLOW
    }
}
