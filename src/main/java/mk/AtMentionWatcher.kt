/*
 * As a LifecycleEventObserver, the watcher receives its owner's lifecycle events through
 * onStateChanged. The owner configures it with setTokenFilter and setOnMentionSelected, and text
 * reads the content of the watched field.
 */
package mk

import androidx.lifecycle.LifecycleEventObserver
import autocomplete.AutoCompletionToken

/**
 * Watches an edit text for @mention and #hashtag tokens and offers matches to pick. It works while
 * its lifecycle is resumed, so whoever creates it adds it to a lifecycle.
 */
interface AtMentionWatcher : LifecycleEventObserver {

    /** The edit text's text, or null when it is empty. */
    val text: String?

    /** Tokens the filter rejects start no search; null lets every token through. */
    fun setTokenFilter(filter: ((AutoCompletionToken) -> Boolean)?)

    fun hide()

    /** Called with the picked user's id each time a mention is chosen. */
    fun setOnMentionSelected(onSelected: (Long) -> Unit)
}
