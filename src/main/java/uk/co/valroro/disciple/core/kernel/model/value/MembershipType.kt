/*
 * Maps membership names to constants, ignoring letter case when parsing.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class MembershipType(val value: String) {
    MANDATORY("Mandatory"),
    PUBLIC("Public"),
    PRIVATE("Private"),
    SECRET("Secret");

    companion object {
        /**
         * "secret" yields SECRET; unknown text yields null.
         */
        fun fromName(v: String): MembershipType? =
            values().find { it.value.equals(v, ignoreCase = true) }
    }
}
