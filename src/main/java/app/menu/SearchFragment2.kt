/*
 * Provides a base search screen that finds the activity's SearchView when the view is created and
 * restyles it for the top bar. It clears the action bar title and tints the close button, cursor,
 * text and hint with the top_bar_text theme color. It also clears the search plate background and
 * either removes the search icon or lines it up at the start. Text changes, submissions and
 * suggestion clicks are forwarded to hooks that subclasses implement. The action bar uses the
 * back-without-icon settings.
 */
package app.menu

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import actionbar.ActionBarSettings
import app.nav.alphaColor
import app.styling.appComponent
import app.styling.withAlpha
import timber.log.Timber
import uk.co.valroro.cvgnation.R

/**
 * Base search fragment with searchview inside
 * */
abstract class SearchFragment2 : RecyclerFragment() {
    /**
     * Set in onCreateView from the activity's views; it stays null when the activity has no
     * search_view.
     */
    var searchView: SearchView? = null

    override fun createLayoutConfig(): ActionBarSettings {
        val config = ActionBarSettings.createBackNoIcon()
        return config
    }


    fun findSearchAutoComplete(searchView: View): SearchView.SearchAutoComplete? {
        // search_src_text is the id of the AppCompat SearchView's text field.
        return searchView.findViewById(R.id.search_src_text)
    }

    /**
     * Uses reflection on TextView's mCursorDrawableRes and mEditor fields to read the cursor
     * drawable resource. It then writes a two-element array of tinted copies into the editor's
     * mCursorDrawable field.
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun tintCursorDrawable(text: EditText, @ColorInt color: Int) {
        try {
            var field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            field.isAccessible = true
            val drawableResId = field.getInt(text)

            field = TextView::class.java.getDeclaredField("mEditor")
            field.isAccessible = true
            val editor = field[text]

            field = editor.javaClass.getDeclaredField("mCursorDrawable")
            field.isAccessible = true

            val drawables = arrayOf(
                ResourcesCompat.getDrawable(text.context.resources, drawableResId, null),
                ResourcesCompat.getDrawable(text.context.resources, drawableResId, null)
            )
            // SRC_IN keeps each drawable's alpha but replaces its color, so the cursor keeps its
            // shape and takes the given color.
            val p = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            drawables[0]?.colorFilter = p
            drawables[1]?.colorFilter = p

            drawables[0] = ResourcesCompat.getDrawable(text.context.resources, drawableResId, null)
            drawables[1] = ResourcesCompat.getDrawable(text.context.resources, drawableResId, null)
            drawables[0]?.colorFilter = p
            drawables[1]?.colorFilter = p

            field[editor] = drawables
        } catch (t: Throwable) {
            Timber.e(t, "Failed to access cursor drawable")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The recycler layout is inflated first; the SearchView itself is looked up in the
        // activity, not in this fragment's view.
        val result = super.onCreateView(inflater, container, savedInstanceState)
        this.searchView = activity?.findViewById<SearchView>(R.id.search_view)
        // The cast throws unless the host is an AppCompatActivity.
        val actionbar = (activity as AppCompatActivity).supportActionBar
        // Blanking the title and subtitle leaves the bar to the search view.
        actionbar?.title = ""
        actionbar?.subtitle = ""
        val searchView = this.searchView
        if (searchView != null) {
            val searchIcon = searchView.findViewById<ImageView>(R.id.search_mag_icon)
            val autoCompleteView = findSearchAutoComplete(searchView)
            val frame  = searchView.findViewById<LinearLayout>(R.id.search_edit_frame)
            val plate = searchView.findViewById<View>(R.id.search_plate)
            val closeButton = searchView.findViewById<ImageView>(R.id.search_close_btn)
            closeButton?.setPadding(0, 0, 0, 0)
            // The cast requires the close button's parent to give it LinearLayout params.
            val llParams = closeButton?.layoutParams as LinearLayout.LayoutParams
            // Sets the left margin from post_side_padding and the right margin to 0, so the button
            // sits at the end with side padding before it.
            llParams.leftMargin = resources.getDimension(R.dimen.post_side_padding).toInt()
            llParams.rightMargin = 0
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_close, null)
            if (drawable != null) {
                // Wrapping and mutating gives this button its own drawable state, so the tint does
                // not spread to other drawables loaded from ic_close.
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(
                    wrappedDrawable.mutate(),
                    appComponent().themeColor("top_bar_text")
                )
                closeButton.setImageDrawable(wrappedDrawable)
            }

            if (autoCompleteView != null) {
                tintCursorDrawable(autoCompleteView, appComponent().themeColor("top_bar_text"))
                // The background passes the text color through withAlpha(0.2f), so the field shows
                // as a band of the same hue as its text.
                autoCompleteView.setBackgroundColor(appComponent().themeColor("top_bar_text").withAlpha(0.2f))
                autoCompleteView.setTextColor(appComponent().themeColor("top_bar_text"))
                val context = autoCompleteView.context
                // The hint opacity comes from the ref_actionbar_search_hint_text_opacity_percent
                // integer resource, applied through alphaColor.
                autoCompleteView.setHintTextColor(
                    context.alphaColor(
                        appComponent().themeColor("top_bar_text"),
                        R.integer.ref_actionbar_search_hint_text_opacity_percent)
                )
                autoCompleteView.setTextColor(appComponent().themeColor("top_bar_text"))
                val searchHintResId = getSearchHintResId()
                // The subclass supplies the hint as a string resource id.
                val searchHint = context.getString(searchHintResId)
                autoCompleteView.hint = searchHint
            }

            if (plate != null) {
                // A transparent plate lets the text field's own tinted background show through.
                plate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.fixed_color_transparent))
            }

            // If the icon is not inline, its image is removed. If it is inline, the left margins
            // of the icon and the edit frame are set to zero; both casts throw unless the params
            // are LinearLayout params.
            if (! isSearchIconInline()) {
                if (searchIcon != null) {
                    searchIcon.setImageDrawable(null)
                }
            } else {
                (searchIcon?.layoutParams as LinearLayout.LayoutParams).leftMargin = 0
                (frame?.layoutParams as LinearLayout.LayoutParams).leftMargin = 0
            }


            // Passing false keeps the text field expanded instead of collapsing it to an icon.
            searchView.setIconifiedByDefault(false)

            // Text changes return the subclass's answer, while a submit always returns true, which
            // marks the query as handled.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    return this@SearchFragment2.onQueryTextChange(newText)
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    this@SearchFragment2.onSearchSubmitted(query)
                    return true
                }
            })

            searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                override fun onSuggestionSelect(position: Int): Boolean {
                    // Clicking a suggestion is routed to this fragment's onSuggestionClick;
                    // selections return false, so SearchView handles them by default.
                    return false
                }

                override fun onSuggestionClick(position: Int): Boolean {
                    return this@SearchFragment2.onSuggestionClick(position)
                }

            })

            // Integer.MAX_VALUE removes the width cap, so the SearchView can fill the available
            // toolbar space.
            searchView.maxWidth = Integer.MAX_VALUE

        }
        return result
    }

    override fun getSpanCount(): Int {
        // The nonzero value makes applyScrollConfig pass false as its span-count argument.
        return 8
    }

    abstract fun getSearchHintResId(): Int
    abstract fun onSearchSubmitted(query: String?)

    /**
     * The default false leaves text changes to SearchView's own handling.
     */
    open fun onQueryTextChange(text: String?): Boolean {
        return false
    }

    open fun isSearchIconInline(): Boolean {
        return false
    }

    /**
     * The default false lets SearchView apply its normal suggestion click handling.
     */
    open fun onSuggestionClick(position: Int): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
