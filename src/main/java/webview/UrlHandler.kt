/*
 * Single-method contract that takes a URL and returns a Boolean result.
 */
package webview

interface UrlHandler {
    fun handleUrl(url: String): Boolean
}
