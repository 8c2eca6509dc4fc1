/*
 * States of the invite link that decide what withModel does.
 */
package invite

enum class LinkState {
    LOADING,
    RETRY,
    COPY
}
