/*
 * Gives a DiscipleRecyclerView a background from StyleableAttrs.DDiscipleRecyclerView at
 * construction, first from a color attribute and then from a resource. Unlike most classes here,
 * it is public rather than internal.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import app.resources.StyleableAttrs
import app.styling.setBackgroundColorAttr
import app.styling.setBackgroundRes
import app.styling.withStyledAttributes
import uk.co.valroro.view.DiscipleRecyclerView

class DDiscipleRecyclerView(context: Context, attrs: AttributeSet?) : DiscipleRecyclerView(context, attrs) {

    init {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, StyleableAttrs.DDiscipleRecyclerView) {
            it.setBackgroundColorAttr(this, 0)
            it.setBackgroundRes(this, 1)
        }
    }
}
