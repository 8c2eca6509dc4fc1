/*
 * Classifies player failures, and the state model gives each its own status text.
 */
package app.chat

enum class PlayerError {
    StreamError,
    UserConnectivity,
    Other
}
