/*
 * Walks a context's chain of wrapped base contexts until it reaches a FragmentActivity, and throws
 * IllegalStateException if the chain ends first.
 */
package app.dialogs

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity

internal fun Context.findFragmentActivity(): FragmentActivity {
    var context: Context = this
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        }
        context = context.baseContext
    }
    throw IllegalStateException("The context should derive from View or Activity instances.")
}
