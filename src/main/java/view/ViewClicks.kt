/*
 * Click and enabled-state helpers for views; a disabled button drops to 40% opacity and returns to
 * full opacity when it is enabled again.
 */
package view

import android.view.View

/** Runs [action] with the view on each click, replacing any click listener set before. */
fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }

/** Enables or disables a button, dimming it while disabled. */
fun View.setButtonEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1.0f else 0.4f
}
