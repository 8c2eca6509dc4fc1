/*
 * Builds the one ViewPump configuration for the app and installs it. initialize lets the caller
 * add to the builder first, then appends Calligraphy with a default font and a font attribute,
 * then an interceptor built from a TintRegistry, then four more interceptors from createSpec and
 * related factories. Each add*Attrs extension only appends ResourceEntry items to the registry's
 * modifiers. Each entry pairs a view class with a color attribute, an optional style attribute,
 * and a lambda that gets the view, its AttributeSet and a resolved color.
 */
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
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import kotlin.math.roundToInt
import app.drawables.ShapeBuilder
import roles.AppBarAttrs
import uk.co.valroro.lib.design.appbar.AppBarLayout

/**
 * Sets up view inflation once: the default font and attribute-driven
 * tinting for the common widgets.
 */
object ThemeInitializer {

    /**
     * Set only after ViewPump.init returns. Later calls return early, so their init lambdas never
     * run. If init or the build throws, the flag stays false and a later call tries again.
     */
    private var initialized = false
    /**
     * Holds a single empty state set, which matches every state, so a ColorStateList built with it
     * gives one color for all states.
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
        // The interceptors are added in this fixed order after whatever the caller put on the
        // builder: font, attribute tints, then the other specs and the two scroll tint
        // interceptors.
        viewPump.init(
            builder
                .addInterceptor(calligraphyInterceptor)
                .addInterceptor(createAttrRegistry().buildSpec())
                .addInterceptor(createSpec())
                .addInterceptor(createViewPager2Spec())
                .addInterceptor(createNestedScrollTintInterceptor())
                .addInterceptor(createScrollTintInterceptor())
                .build()
        )
        initialized = true
    }

    /**
     * Returns a new registry on each call and does not reuse it. SwitchTints adds its entries
     * last, after every entry defined in this object.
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
        // setBackgroundColor replaces any background drawable with a plain color.
        modifiers += ResourceEntry(View::class.java, android.R.attr.background, null,
            { view, _, color -> view.setBackgroundColor(color) })
        modifiers += ResourceEntry(View::class.java, ThemeAttrs.windowColor, null,
            { view, _, color -> WindowColorSetter.setWindowColor(view, color) })
        // A ColorStateList uses the first state set that matches. A disabled view gets
        // color.withAlpha(0.30f), and the empty set at the end catches every enabled view.
        modifiers += ResourceEntry(View::class.java, android.R.attr.backgroundTint, null,
            { view, _, color -> view.backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(color.withAlpha(0.30f), color)
            ) })
    }

    fun TintRegistry.addTextViewAttrs() {
        modifiers += ResourceEntry(TextView::class.java, androidx.appcompat.R.attr.drawableTint, null,
            { view, _, color -> TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(color)) })
        modifiers += ResourceEntry(TextView::class.java, android.R.attr.textColor, null,
            { view, _, color -> view.setTextColor(color) })
    }

    fun TintRegistry.addButtonAttrs() {
        modifiers += ResourceEntry(MaterialButton::class.java, com.google.android.material.R.attr.iconTint, null,
            { button, _, color -> button.iconTint = ColorStateList.valueOf(color) })
        
        modifiers += ResourceEntry(MaterialButton::class.java, com.google.android.material.R.attr.rippleColor, null,
            { button, _, color -> button.rippleColor = ColorStateList.valueOf(color) })

        modifiers += ResourceEntry(MaterialButton::class.java, com.google.android.material.R.attr.strokeColor, null,
            { button, _, color -> button.strokeColor = ColorStateList.valueOf(color) })
    }

    fun TintRegistry.addCardAttrs() {
        modifiers += ResourceEntry(MaterialCardView::class.java, com.google.android.material.R.attr.strokeColor, null,
            { view, _, color -> view.strokeColor = color })
        modifiers += ResourceEntry(CardView::class.java, androidx.cardview.R.attr.cardBackgroundColor, null,
            { view, _, color -> view.setCardBackgroundColor(color) })
    }

    fun TintRegistry.addProgressBarAttrs() {
        // Two entries target indeterminateTint. This one also names progressBarStyle, and the next
        // has no style attribute. Both set a single tint for all states.
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.indeterminateTint,
            android.R.attr.progressBarStyle,
            { view, _, color -> view.indeterminateTintList = ColorStateList.valueOf(color) })
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.indeterminateTint, null,
            { view, _, color -> view.indeterminateTintList = ColorStateList(EMPTY_STATES, intArrayOf(color)) })
        // The track behind the progress and the progress itself each get one color for every
        // state.
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.progressBackgroundTint, null,
            { view, _, color -> view.progressBackgroundTintList = ColorStateList(EMPTY_STATES, intArrayOf(color)) })
        modifiers += ResourceEntry(ProgressBar::class.java, android.R.attr.progressTint, null,
            { view, _, color -> view.progressTintList = ColorStateList(EMPTY_STATES, intArrayOf(color)) })
    }

    fun TintRegistry.addEditTextAttrs() {
        // Paints the cursor as a solid rectangle with 3dp corners. toInt truncates the pixel
        // radius, so at density 1.5 it becomes 4.5 and then 4px; at density 2.0 it is 6px.
        modifiers += ResourceEntry(EditText::class.java, ThemeAttrs.cursorColor,
            android.R.attr.editTextStyle,
            { editText, _, color ->
                val radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f,
                    editText.context.resources.displayMetrics
                ).toInt()
                editText.setCursorDrawable(ShapeBuilder().rectangle()
                    .cornerRadius(radius)
                    .solidColor(color)
                    .build()
                )
            })
        modifiers += ResourceEntry(EditText::class.java, androidx.appcompat.R.attr.backgroundTint, null,
            { editText, _, color -> ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color)) })
        // setAlphaComponent replaces the color's alpha with 0x7F (127 of 255), so the hint shows
        // at about half opacity whatever alpha the theme color had.
        modifiers += ResourceEntry(EditText::class.java, android.R.attr.textColorHint, null,
            { editText, _, color ->
                editText.setHintTextColor(ColorUtils.setAlphaComponent(color, 0x7F))
            })
    }

    fun TintRegistry.addSwipeRefreshAttrs() {
        // setColorSchemeColors gets a single color, so the refresh spinner does not cycle through
        // colors.
        modifiers += ResourceEntry(SwipeRefreshLayout::class.java, ThemeAttrs.refreshColor, null,
            { refresh, _, color ->
                refresh.setColorSchemeColors(color)
            })
        modifiers += ResourceEntry(SwipeRefreshLayout::class.java, androidx.swiperefreshlayout.R.attr.swipeRefreshLayoutProgressSpinnerBackgroundColor, null,
            { refresh, _, color ->
                refresh.setProgressBackgroundColorSchemeColor(color)
            })
    }

    fun TintRegistry.addImageViewAttrs() {
        // Reads the AppCompatImageView attributes again from the inflation AttributeSet. The tint
        // and the tint mode are each applied only when hasValue reports them, so an ImageView with
        // neither keeps its own tint and mode.
        modifiers += ResourceEntry(ImageView::class.java, androidx.appcompat.R.attr.tint, null,
            { view, attributeSet, color ->
                // Only touch the tint and tint mode the layout actually sets.
                val array = view.context.obtainStyledAttributes(attributeSet, androidx.appcompat.R.styleable.AppCompatImageView, 0, 0)
                if (array.hasValue(androidx.appcompat.R.styleable.AppCompatImageView_tint)) {
                    ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))

                }
                if (array.hasValue(androidx.appcompat.R.styleable.AppCompatImageView_tintMode)) {
                    // hasValue has already confirmed the attribute exists, so the -1 default is
                    // never read here. modeFromCode gets SRC_ATOP as its fallback mode.
                    ImageViewCompat.setImageTintMode(
                        view,
                        modeFromCode(array.getInt(androidx.appcompat.R.styleable.AppCompatImageView_tintMode, -1), PorterDuff.Mode.SRC_ATOP)
                    )
                }
                // The TypedArray is recycled only after both reads are finished.
                array.recycle()
            })
    }

    fun TintRegistry.addCircleProgressAttrs() {
        // The calls through this accessor return nullable values. The ?. calls below skip the
        // update when an accessor gives null.
        val take = CircleProgressBarAccessor
        // The background color goes both to setProgressField and to the background of whatever
        // getWValue returns.
        modifiers += ResourceEntry(CircleProgressBar::class.java, com.lsjwzh.widget.materialloadingprogressbar.R.attr.mlpb_background_color, null,
            { view, _, value ->
                take.setProgressField(view, value)
                take.getWValue(view)?.setBackgroundColor(value)
            })
        modifiers += ResourceEntry(CircleProgressBar::class.java, com.lsjwzh.widget.materialloadingprogressbar.R.attr.mlpb_progress_color, null,
            { view, _, value ->
                take.getWValue(view)?.setColorSchemeColors(value)
            })
        // Sets color on the object from getRValue, which is the target of the text color
        // attribute.
        modifiers += ResourceEntry(CircleProgressBar::class.java, com.lsjwzh.widget.materialloadingprogressbar.R.attr.mlpb_progress_text_color, null,
            { view, _, value ->
                take.getRValue(view)?.color = value
            })
    }

    fun TintRegistry.addTextInputAttrs() {
        // The hint becomes one color at alpha 128 of 255 for every state, replacing the theme
        // color's own alpha.
        modifiers += ResourceEntry(TextInputLayout::class.java, android.R.attr.textColorHint, null,
            { view, _, color ->
                view.defaultHintTextColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, 128))
            })

        modifiers += ResourceEntry(TextInputLayout::class.java, com.google.android.material.R.attr.boxStrokeColor, null,
            { view, _, color ->
                val disabled = ColorUtils.setAlphaComponent(color, (255 * .6).roundToInt())
                val hovered = ColorUtils.setAlphaComponent(color, (255 * .4).roundToInt())
                val focused = ColorUtils.setAlphaComponent(color, (255 * .2).roundToInt())

                // Each state set except the disabled one also requires state_enabled, so a hovered
                // or focused disabled box still takes the disabled color. The empty set comes last,
                // so an enabled box that is neither hovered nor focused takes the full color.
                view.setBoxStrokeColorStateList(ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_hovered, android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled),
                        intArrayOf()
                    ), intArrayOf(disabled, hovered, focused, color)
                ))
            })
    }

    fun TintRegistry.addAppBarAttrs() {
        // All four app bar entries also name appBarStyle. The background becomes a plain
        // ColorDrawable, which replaces any other background drawable.
        modifiers += ResourceEntry(AppBarLayout::class.java, AppBarAttrs.appBarBackgroundColor,
            AppBarAttrs.appBarStyle,
            { view, _, value ->
                view.background = ColorDrawable(value)
            })
        modifiers += ResourceEntry(AppBarLayout::class.java, AppBarAttrs.appBarTitleColor,
            AppBarAttrs.appBarStyle,
            { view, _, value ->
                view.toolBarText.setTextColor(ColorStateList.valueOf(value))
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
                // The menu items and the overflow icon take the same color, so both follow the
                // single appBarMenuColor attribute.
                view.setOverflowIconColor(color)
            })
    }
}
