/*
 * buildDialog runs the block on a fresh PromptBuilder, then hands the collected texts and
 * listeners to the screen's create extension, under the given tag.
 */
package prompts

import android.content.Context
import dialog.create
import uk.co.valroro.lib.dialog.ThemedDialog

/** A prompt's texts and what its buttons do; a button without text is not shown. */
class PromptBuilder {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var positiveButton: CharSequence? = null
    var negativeButton: CharSequence? = null
    var positiveClickListener: (() -> Unit)? = null
    var negativeClickListener: (() -> Unit)? = null
    /**
     * Set only through styleWith; buildDialog fails if the block leaves it null.
     */
    internal var screen: Context? = null
}

/** Shows the prompt on [screen], in its theme. */
fun PromptBuilder.styleWith(screen: Context) {
    this.screen = screen
}

/** A themed prompt built by [block], which names the screen it shows on with [styleWith]. */
fun buildDialog(tag: String, block: PromptBuilder.() -> Unit): ThemedDialog {
    val prompt = PromptBuilder().apply(block)
    // With no screen named, checkNotNull throws IllegalStateException, and the tag appears in its
    // message.
    return checkNotNull(prompt.screen) { "the prompt $tag names no screen" }.create(tag) {
        it.title(prompt.title)
        it.message(prompt.message)
        // A button is added only when its text is set.
        prompt.positiveButton?.let(it::positiveButton)
        prompt.negativeButton?.let(it::negativeButton)
        // The listeners are read when a button is clicked, not when the dialog is built, and a
        // null listener does nothing.
        it.onPositive { prompt.positiveClickListener?.invoke() }
        it.onNegative { prompt.negativeClickListener?.invoke() }
    }
}
