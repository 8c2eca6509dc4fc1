/*
 * Sealed marker type whose implementations must live in the same package and module.
 */
package webview

sealed interface PageEvent
