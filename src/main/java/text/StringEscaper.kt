/*
 * Walks the string once, copying each character or its escape into a builder sized for the
 * unescaped length.
 */
package text

/**
 * Escapes a string the way a Java or JSON string literal writes it: backslashes, double quotes and
 * control characters get a backslash sequence; every other character is kept as it is.
 */
object StringEscaper {

    fun escape(value: String): String {
        val escaped = StringBuilder(value.length)
        for (c in value) {
            // Named cases give a two-character escape, so a tab becomes backslash-t; any other
            // character below space, such as code 1, becomes backslash-u0001 with four lower-case
            // hex digits.
            when (c) {
                '\\' -> escaped.append("\\\\")
                '"' -> escaped.append("\\\"")
                '\n' -> escaped.append("\\n")
                '\r' -> escaped.append("\\r")
                '\t' -> escaped.append("\\t")
                '\b' -> escaped.append("\\b")
                '\u000C' -> escaped.append("\\f")
                else -> if (c < ' ') escaped.append(String.format("\\u%04x", c.code)) else escaped.append(c)
            }
        }
        return escaped.toString()
    }
}
