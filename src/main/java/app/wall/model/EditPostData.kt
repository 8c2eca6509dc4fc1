/*
 * Holds the fields needed to edit a wall post. It defines equals, hashCode and toString by hand so
 * that the IntArray anchor is compared, hashed and printed by its elements rather than by array
 * identity.
 */
package app.wall.model

import java.time.ZonedDateTime

class EditPostData(
    val postId: String,
    val postGroup: String?,
    val postContent: String,
    val mentions: List<Long>,
    val anchor: IntArray,
    val scheduledAt: ZonedDateTime?
) {
    /**
     * scheduledAt takes no part in equality, so two instances that differ only in scheduledAt are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EditPostData

        if (postId != other.postId) return false
        if (postGroup != other.postGroup) return false
        if (postContent != other.postContent) return false
        if (mentions != other.mentions) return false
        if (!anchor.contentEquals(other.anchor)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = postId.hashCode()
        result = 31 * result + (postGroup?.hashCode() ?: 0)
        result = 31 * result + postContent.hashCode()
        result = 31 * result + mentions.hashCode()
        // contentHashCode matches contentEquals, so instances that are equal also get the same
        // hash.
        result = 31 * result + anchor.contentHashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the anchor's elements, for example [3, 7], instead of an array
        // reference.
        return "EditPostData(postId=$postId, postGroup=$postGroup, postContent=$postContent, mentions=$mentions, anchor=${anchor.contentToString()}, scheduledAt=$scheduledAt)"
    }
}
