/*
 * Helpers for reaching the fragment and activity layers from a View or Context.
 * findFragmentManager falls back on findHostActivity when the view has no enclosing fragment.
 */
package ui.theme.wall

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.findFragment
import timber.log.Timber

fun Context.findHostActivity(): FragmentActivity? {
    var context = this
    // Unwraps one wrapper at a time and stops at the first FragmentActivity. It returns null once
    // a context that is not a ContextWrapper is reached.
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

// Looks up a child view by the name of its id resource.
@SuppressLint("DiscouragedApi")
fun <V : View> View.findViewByIdName(name: String): V? {
    val identifier = context.resources.getIdentifier(name, "id", context.packageName)
    return if (identifier != -1) findViewById<View>(identifier) as? V else null
}

fun View.findFragmentManager(): FragmentManager =
    try {
        // findFragment throws IllegalStateException when no fragment encloses this view, and that
        // exception triggers the fallback to the host activity's manager.
        findFragment<Fragment>().childFragmentManager
    } catch (exception: IllegalStateException) {
        Timber.d(exception, "Failed to locate fragment, searching for Activity")
        context.findHostActivity()?.supportFragmentManager
            ?: throw IllegalArgumentException("view is not attached to Activity")
    }
