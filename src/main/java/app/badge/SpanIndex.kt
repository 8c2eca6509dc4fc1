/*
 * Records a span's start and end offsets together with the span itself.
 */
package app.badge

data class SpanIndex(
    val start: Int,
    val end: Int,
    val span: Any
)
