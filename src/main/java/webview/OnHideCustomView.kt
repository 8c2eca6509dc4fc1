/*
 * ViewState singleton carrying no data, so one instance serves every use.
 */
package webview

object OnHideCustomView : ViewState
