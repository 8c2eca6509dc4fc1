/*
 * Carries the group key and the one-feed flag used to start a new post, and compares instances by
 * value over both fields.
 */
package app.wall.model

class NewPostData(
    val groupKey: String?,
    val isOneFeed: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewPostData) return false
        if (groupKey != other.groupKey) return false
        if (isOneFeed != other.isOneFeed) return false
        return true
    }

    override fun hashCode(): Int {
        var result = groupKey?.hashCode() ?: 0
        // The flag adds 1 or 0, so groupKey null with isOneFeed true hashes to 31*0+1 = 1.
        result = 31 * result + (if (isOneFeed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "NewPostData(groupKey=$groupKey, isOneFeed=$isOneFeed)"
    }
}
