/*
 * A single method, which the input's send calls after marking the input as sending.
 */
package app.messageinput

/**
 * Receives the text a message input submits, together with the input's view model so the
 * receiver can clear it once the send has finished.
 */
interface ChatInteractions {
  fun sendMessage(messageInputWidgetVM: MessageInputWidgetViewModel, content: String)
}
