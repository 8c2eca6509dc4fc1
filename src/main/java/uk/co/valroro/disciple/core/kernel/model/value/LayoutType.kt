/*
 * Maps layout names to constants; lookup is an exact, case-sensitive match.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class LayoutType(val value: String = "") {
    CLASSIC("classic"),
    IMMERSIVE("immersive");

    companion object {
        /**
         * Returns null when no value matches, e.g. "Classic".
         */
        fun fromName(v: String): LayoutType? = values().find { it.value == v }
    }
}
