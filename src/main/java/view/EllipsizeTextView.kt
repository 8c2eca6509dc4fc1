/*
 * A text view that reports whether its laid-out text needs more lines than maxLines allows.
 */
package view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class EllipsizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    fun isEllipsized() = lineCount > maxLines
}
