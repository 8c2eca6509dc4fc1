package uk.co.valroro.disciple.core

private val camelHump = Regex("(?<=[a-z0-9])([A-Z])")

/**
 * Turns a camelCase name into snake_case, e.g. "topBarBackground" into "top_bar_background".
 * A name that is already snake_case is returned as it is.
 */
fun String.camelToSnakeCase(): String = camelHump.replace(this, "_$1").lowercase()
