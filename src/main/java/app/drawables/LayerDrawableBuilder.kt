/*
 * Each setter stores one drawable and returns the builder for chaining, and build adds whatever
 * was set to a new StateListDrawable in a fixed order.
 */
package app.drawables

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Builds a [StateListDrawable] from one drawable a state: [disabled] while the view is disabled,
 * [selected] while it is selected or checked (menu items and compound buttons use checked), and
 * [normal] otherwise. A state left unset falls back to [normal].
 */
class LayerDrawableBuilder {

    private var normal: Drawable? = null
    private var selected: Drawable? = null
    private var disabled: Drawable? = null

    fun normal(drawable: Drawable) = apply { normal = drawable }

    fun selected(drawable: Drawable) = apply { selected = drawable }

    fun disabled(drawable: Drawable) = apply { disabled = drawable }

    fun build(): Drawable = StateListDrawable().apply {
        // A state list shows the first entry whose states match, so the disabled entry goes first
        // and wins over selected: a disabled, selected view shows the disabled drawable.
        disabled?.let { addState(intArrayOf(-android.R.attr.state_enabled), it) }
        selected?.let {
            addState(intArrayOf(android.R.attr.state_selected), it)
            addState(intArrayOf(android.R.attr.state_checked), it)
        }
        // The empty state set matches any view, so normal must come last or it would hide every
        // entry after it.
        normal?.let { addState(intArrayOf(), it) }
    }
}
