/*
 * The returned watcher is a LifecycleEventObserver and works only once the caller adds it to a
 * lifecycle.
 */
package mention

import android.view.View
import mk.AtMentionWatcher
import uk.co.valroro.view.EditTextSelectable

/**
 * Builds the watcher for one comment bar: rootView holds the suggestion chooser, editText is the
 * bar's input and itemId the commented item's id.
 */
interface AtMentionWatcherFactory {
    fun create(rootView: View, editText: EditTextSelectable, itemId: Long): AtMentionWatcher
}
