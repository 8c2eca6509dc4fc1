/*
 * Filter field kinds; FieldTypeMapper maps type strings to them, "enum" to LIST and unknown or
 * null to null.
 */
package app.members.filters

enum class FieldType {
  NUMBER,
  LIST,
  STRING,
  BOOLEAN,
  HIDDEN;

  class FieldTypeMapper {
    fun parse(typeString: String?): FieldType? =
        when (typeString) {
          "hidden" -> HIDDEN
          "number" -> NUMBER
          "string" -> STRING
          "enum" -> LIST
          "boolean" -> BOOLEAN
          else -> null
        }
  }
}
