package webview

/**
 * State of the web view's chrome (custom view shown or hidden, load progress).
 */
sealed interface ViewState
