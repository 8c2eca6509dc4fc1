/*
 * Callback receiving a flag each time fullscreen state changes.
 */
package webview

interface FullscreenListener {
    fun onFullscreenChanged(fullscreen: Boolean)
}
