/*
 * Maps role strings to enum constants; fromName returns null when no role matches.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class UserRole(val value: String) {
    USER("user"),
    ADMIN("admin");

    companion object {
        fun fromName(v : String) : UserRole? {
            return values().firstOrNull { it.value == v }
        }
    }
}
