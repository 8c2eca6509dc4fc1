/*
 * Maps membership strings to enum constants; fromName gives null for any unknown string instead of
 * a default constant.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class UserMembership(val value: String) {
    MEMBER("member"),
    REQUESTED("requested"),
    NOT_MEMBER("not_member");

    companion object {
        fun fromName(v : String) : UserMembership? {
            return UserMembership.values().firstOrNull { it.value == v }
        }
    }
}
