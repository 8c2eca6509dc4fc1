/*
 * A handled flag makes repeated reads return null, while peekContent still returns the value.
 */
package events

/**
 * A value from a LiveData that is to be acted on once: the first [getContentIfNotHandled] hands it
 * out, later calls (for example after a screen is recreated) get null.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * A null content cannot be told apart from content that was already handled.
     */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    /** The value, whether or not it was handled. */
    fun peekContent(): T = content
}
