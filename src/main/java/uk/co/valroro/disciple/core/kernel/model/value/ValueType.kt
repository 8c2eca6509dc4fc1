/*
 * Maps field value type strings to enum constants.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class ValueType(val value: String) {
    LONG("long_text"),
    SHORT("short_text"),
    MULTIPLE("multiple_choice"),
    DATE("date"),
    NUMBER("number"),
    URL("url"),
    UNKNOWN("unknown");

    companion object {
        fun getByName(name: String?): ValueType {
            // A null or unmatched name falls back to UNKNOWN, so callers always get a constant.
            return values().filter { it.value == name }.getOrElse(0) { UNKNOWN }
        }
    }
}
