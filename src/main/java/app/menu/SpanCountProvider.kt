/*
 * Lets a screen report a span count, which is 0 unless the implementer overrides it.
 */
package app.menu

interface SpanCountProvider {
    fun getSpanCount(): Int {
        return 0
    }
}
