/*
 * Supplies a map of header names to values on demand.
 */
package webview

interface HeaderProvider {
    fun getHeaders(): Map<String, String>
}
