/*
 * Pairs each posting permission with its wire string; fromName returns null for any string that
 * matches no value.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

enum class PostingPermission(val value: String) {
    EVERYONE("everyone"),
    ADMIN("admins_only");

    companion object {
        fun fromName(v: String): PostingPermission? = PostingPermission.values().find { it.value == v }
    }
}
