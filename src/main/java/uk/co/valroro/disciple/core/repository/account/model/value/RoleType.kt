/*
 * Maps role strings from the server to roles, falling back to ANONYMOUS.
 */
package uk.co.valroro.disciple.core.repository.account.model.value

enum class RoleType(val value: String) {
    ANONYMOUS("anonymous"),
    USER("user"),
    CONTRIBUTOR("contributor"),
    ARTIST("artist"),
    MANAGER("manager"),
    MODERATOR("moderator"),
    ADMINISTRATOR("administrator");

    companion object {
        /**
         * Scans every role for an exact, case-sensitive match on value, so a null or unknown name
         * such as "Admin" returns ANONYMOUS.
         */
        fun getByName(name: String?): RoleType {
            var roleType = ANONYMOUS
            values().forEach { role ->
                if (role.value == name) {
                    roleType = role
                }
            }
            return roleType
        }
    }
}
