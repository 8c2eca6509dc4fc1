package app.theme

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import roles.AppBarAttrs
import uk.co.valroro.lib.design.appbar.AppBarLayout

/**
 * Sets up view inflation once: the default font and attribute-driven
 * tinting for the common widgets.
 */
object ThemeInitializer {

    /**
     * Set only after the interceptors are installed, so a second call is a no-op; no locking
     * guards this flag, so calls are expected on one thread.
     */
    private var initialized = false
    /**
     * A single empty state set matches every state, so a list built from it applies one color
     * regardless of enabled, pressed or focused.
     */
    private val EMPTY_STATES = arrayOf(intArrayOf())
    fun initialize(init: (ViewPump.Builder) -> Unit) {
        if (initialized) return
        val calligraphy = CalligraphyConfig.Builder()
            .setDefaultFontPath("proximanova-regular-webfont.ttf")
            .setFontAttrId(ThemeAttrs.fontPath)
            .build()
        val calligraphyInterceptor = CalligraphyInterceptor(calligraphy)

        val viewPump = ViewPump
        val builder = viewPump.builder()
        // The caller configures the builder before the theme interceptors are added.
        init(builder)
        // The interceptors are added in the order listed, after whatever the caller added inside
        // init.
        viewPump.init(
            builder
                .addInterceptor(calligraphyInterceptor)
                .addInterceptor(createAttrRegistry().buildSpec())
                .addInterceptor(RecyclerViewTweaks.createSpec())
                .addInterceptor(g4.d_2.a())
                .addInterceptor(ScrollTintInterceptors.createNestedScrollTintInterceptor())
                .addInterceptor(ScrollTintInterceptors.createScrollTintInterceptor())
                .build()
        )
        initialized = true
    }

    /**
     * Every call returns a new registry holding all widget entries, and the switch tints are added
     * last.
     */
    fun createAttrRegistry(): TintRegistry = TintRegistry().apply {
        addViewAttrs()
        addTextViewAttrs()
        addButtonAttrs()
        addCardAttrs()
        addProgressBarAttrs()
        addEditTextAttrs()
        addSwipeRefreshAttrs()
        addImageViewAttrs()
        addCircleProgressAttrs()
        addTextInputAttrs()
        addAppBarAttrs()
        SwitchTints.applyTints(this)
    }

    fun TintRegistry.addViewAttrs() {
        modifiers += ResourceEntry(View::class.java, android.R.attr.background, null,
            { view, _, color -> view.setBackgroundColor(color) })
        modifiers += ResourceEntry(View::class.java, ThemeAttrs.windowColor, null,
            { view, _, color -> WindowColors.setWindowColor(view, color) })
        // The disabled state comes first because a ColorStateList takes the first matching entry;
        // the empty set after it catches every other state. With 0.30f, a disabled view shows the
        // color at 30% alpha.
        modifiers += ResourceEntry(View::class.java, android.R.attr.backgroundTint, null,
            { view, _, color -> view.backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(color.withAlpha(0.30f), color)
            ) })
    }

    fun TintRegistry.addTextViewAttrs() {
        modifiers += ResourceEntry(TextView::class.java, e.a_2.C, null,
            { view, _, color -> v0.p_2.h(view, ColorStateList.valueOf(color)) })
        modifiers += ResourceEntry(TextView::class.java, android.R.attr.textColor, null,
            { view, _, color -> view.setTextColor(color) })
    }

    fun TintRegistry.addButtonAttrs() {
        modifiers += ResourceEntry(MaterialButton::class.java, q9.b_2.v, null,
            { button, _, color -> button.iconTint = ColorStateList.valueOf(color) })
        
        modifiers += ResourceEntry(MaterialButton::class.java, q9.b_2.P, null,
            { button, _, color -> button.rippleColor = ColorStateList.valueOf(color) })

        modifiers += ResourceEntry(MaterialButton::class.java, q9.b_2.a0, null,
            { button, _, color -> button.strokeColor = ColorStateList.valueOf(color) })
    }

    fun TintRegistry.addCardAttrs() {
        modifiers += ResourceEntry(MaterialCardView::class.java, q9.b_2.a0, null,
            { view, _, color -> view.strokeColor = color })
        modifiers += ResourceEntry(CardView::class.java, r.a_2.a, null,
            { view, _, color -> view.setCardBackgroundColor(color) })
    }

    fun TintRegistry.addProgressBarAttrs() {
        // This entry is keyed to the progress bar style, while the next one carries no style, so
        // the same attribute can be resolved from either source.
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.indeterminateTint,
            android.R.attr.progressBarStyle,
            { view, _, color -> view.indeterminateTintList = ColorStateList.valueOf(color) })
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.indeterminateTint, null,
            { view, _, color -> view.indeterminateTintList = ColorStateList(EMPTY_STATES, intArrayOf(color)) })
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.progressBackgroundTint, null,
            { view, _, color -> view.progressBackgroundTintList = ColorStateList(EMPTY_STATES, intArrayOf(color)) })
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.progressTint, null,
            { view, _, color -> view.progressTintList = ColorStateList(EMPTY_STATES, intArrayOf(color)) })
    }

    fun TintRegistry.addEditTextAttrs() {
        modifiers += ResourceEntry(EditText::class.java, ThemeAttrs.cursorColor,
            android.R.attr.editTextStyle,
            { editText, _, color ->
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f,
                    editText.context.resources.displayMetrics
                ).toInt()
                editText.setCursorDrawable(ni.b_2().v()
                    .M(radius)
                    .C(color)
                    .e()
                )
            })
        modifiers += ResourceEntry(EditText::class.java, e.a_2.q, null,
            { editText, _, color -> r0.y_2.s0(editText, ColorStateList.valueOf(color)) })
        modifiers += ResourceEntry(EditText::class.java, android.R.attr.textColorHint, null,
            { editText, _, color ->
                editText.setHintTextColor(i0.a_2.j(color, 0x7F))
            })
    }

    fun TintRegistry.addSwipeRefreshAttrs() {
        modifiers += ResourceEntry(SwipeRefreshLayout::class.java, ThemeAttrs.refreshColor, null,
            { refresh, _, color ->
                refresh.setColorSchemeColors(color)
            })
        modifiers += ResourceEntry(SwipeRefreshLayout::class.java, y3.a_2.a, null,
            { refresh, _, color ->
                refresh.setProgressBackgroundColorSchemeColor(color)
            })
    }

    fun TintRegistry.addImageViewAttrs() {
        modifiers += ResourceEntry(ImageView::class.java, e.a_2.R, null,
            { view, attributeSet, color ->
                // Only touch the tint and tint mode the layout actually sets.
                val array = view.context.obtainStyledAttributes(attributeSet, e.j_2.P, 0, 0)
                if (array.hasValue(e.j_2.R)) {
                    v0.l_2.c(view, ColorStateList.valueOf(color))

                }
                if (array.hasValue(e.j_2.S)) {
                    v0.l_2.d(
                        view,
                        PorterDuffMapper.modeFromCode(array.getInt(e.j_2.S, -1), PorterDuff.Mode.SRC_ATOP)
                    )
                }
                // The typed array is recycled on every path, whichever attributes were present.
                array.recycle()
            })
    }

    fun TintRegistry.addCircleProgressAttrs() {
        val take = CircleProgressBarAccess
        modifiers += ResourceEntry(CircleProgressBar::class.java, ed.b_2.a, null,
            { view, _, value ->
                take.setProgressField(view, value)
                // The safe call skips the update when no value is returned, while the progress
                // field is still set.
                take.getWValue(view)?.i(value)
            })
        modifiers += ResourceEntry(CircleProgressBar::class.java, ed.b_2.b, null,
            { view, _, value ->
                take.getWValue(view)?.j(value)
            })
        modifiers += ResourceEntry(CircleProgressBar::class.java, ed.b_2.c, null,
            { view, _, value ->
                take.getRValue(view)?.color = value
            })
    }

    fun TintRegistry.addTextInputAttrs() {
        modifiers += ResourceEntry(TextInputLayout::class.java, android.R.attr.textColorHint, null,
            { view, _, color ->
                view.defaultHintTextColor = ColorStateList.valueOf(i0.a_2.j(color, 128))
            })

        modifiers += ResourceEntry(TextInputLayout::class.java, q9.b_2.f, null,
            { view, _, color ->
                val disabled = i0.a_2.j(color, ag.b_2.a(255 * .6))
                val hovered = i0.a_2.j(color, ag.b_2.a(255 * .4))
                val focused = i0.a_2.j(color, ag.b_2.a(255 * .2))

                // Each state set except the disabled one also requires state_enabled, so a hovered
                // or focused disabled box still takes the disabled color. No entry has an empty
                // set, so an enabled box that is neither hovered nor focused matches none of them.
                view.setBoxStrokeColorStateList(ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_hovered, android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled)
                    ), intArrayOf(disabled, hovered, focused)
                ))
            })
    }

    fun TintRegistry.addAppBarAttrs() {
        modifiers += ResourceEntry(AppBarLayout::class.java, AppBarAttrs.appBarBackgroundColor,
            AppBarAttrs.appBarStyle,
            { view, _, value ->
                view.background = ColorDrawable(value)
            })
        modifiers += ResourceEntry(AppBarLayout::class.java, AppBarAttrs.appBarTitleColor,
            AppBarAttrs.appBarStyle,
            { view, _, value ->
                view.getToolBarText().setTextColor(ColorStateList.valueOf(value))
            })
        modifiers += ResourceEntry(AppBarLayout::class.java, AppBarAttrs.appBarNavigationIconColor,
            AppBarAttrs.appBarStyle,
            { view, _, color ->
                view.setNavigationIconColor(color)
            })
        modifiers += ResourceEntry(AppBarLayout::class.java, AppBarAttrs.appBarMenuColor,
            AppBarAttrs.appBarStyle,
            { view, _, color ->
                view.setMenuItemColor(color)
                // The menu items and the overflow icon take the same color, so the overflow icon
                // matches the other actions.
                view.setOverflowIconColor(color)
            })
    }
}
