/*
 * Configures a PagerTabStrip: creation turns off the full-width line under the strip, so only the
 * current tab's indicator is drawn, and callers set the indicator and title colours.
 */
package tabs

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerTabStrip

/**
 * The tab titles of a ViewPager, placed inside the pager in the layout; the current tab is
 * underlined with the indicator colour.
 */
class TabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PagerTabStrip(context, attrs) {

    init {
        drawFullUnderline = false
    }

    fun setSelectedTabIndicatorColor(color: Int) {
        tabIndicatorColor = color
    }

    /** Titles take [textColor]; the current title is drawn in full and the others faded, as the strip does. */
    fun setTabColors(textColor: Int, tintColor: Int) {
        setTextColor(textColor)
        tabIndicatorColor = tintColor
    }
}
