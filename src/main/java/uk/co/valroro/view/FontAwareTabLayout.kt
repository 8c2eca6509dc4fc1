/*
 * Tab layout whose tabs use a custom view inflated from R.layout.tab_text, with text colours
 * applied to its text1 TextView. At construction it reads a fontPath attribute from the XML and
 * loads that typeface from assets into calligraphyTypeface for callers to use. New tabs get the
 * current colours when created, and setting colours later restyles every existing tab.
 */
package uk.co.valroro.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import io.github.inflationx.calligraphy3.TypefaceUtils
import uk.co.valroro.cvgnation.R

class FontAwareTabLayout(
    context: Context, attrs: AttributeSet
) : TabLayout(context, attrs) {

    private var fontPath: String? = null
    var calligraphyTypeface: Typeface? = null

    init {
        readFontPathAttribute(attrs)
    }

    /**
     * Must run before loadTypeface, which relies on fontPath being set here.
     */
    fun readFontPathAttribute(attrs: AttributeSet?) {
        fontPath = readAttributeValue(
            context, attrs, intArrayOf(
                R.attr.fontPath
            )
        )

        loadTypeface()
    }

    fun loadTypeface() {
        if (fontPath != null) {
            // Without a path, nothing is loaded and any earlier typeface is kept.
            calligraphyTypeface = TypefaceUtils.load(resources.assets, fontPath)
        }
    }

    /**
     * Only the first id is used. Its entry name is looked up as an attribute with no namespace. A
     * resource reference is resolved to its string; otherwise the raw value is returned; an
     * unknown id gives null.
     */
    fun readAttributeValue(
        context: Context, attrs: AttributeSet?, attributeResIds: IntArray?
    ): String? {
        if (attributeResIds != null && attrs != null) {
            val attributeName = try {
                context.resources.getResourceEntryName(attributeResIds[0])
            } catch (e: Resources.NotFoundException) {
                return null
            }
            val attrValue = attrs.getAttributeResourceValue(null, attributeName, -1)
            // -1 is the default when the value is not a resource reference, so only positive ids
            // are resolved.
            if (attrValue > 0) {
                return context.getString(attrValue)
            }
            return attrs.getAttributeValue(null, attributeName)
        }
        return null
    }

    fun applyTabTextColor(tab: TabLayout.Tab?, tintList: ColorStateList?) {
        // Requires a custom view containing text1; a tab without one throws through the non-null
        // assertions.
        val title = tab!!.customView!!
        val textView = title.findViewById<TextView>(android.R.id.text1)!!
        textView.setTextColor(tintList)
    }

    override fun setTabTextColors(textColor: ColorStateList?) {
        super.setTabTextColors(textColor)
        val tabs = tabCount
        // Walks every existing tab so their custom views pick up the new colours.
        for (i in 0 until tabs) {
            applyTabTextColor(getTabAt(i), textColor)
        }
    }

    override fun newTab(): TabLayout.Tab {
        val tab = super.newTab()
        tab.setCustomView(R.layout.tab_text)

        // The colours can still be null if none have been set, and then the tab keeps its layout's
        // own colour.
        if (tabTextColors != null) {
            applyTabTextColor(tab, tabTextColors)
        }
        return tab
    }
}
