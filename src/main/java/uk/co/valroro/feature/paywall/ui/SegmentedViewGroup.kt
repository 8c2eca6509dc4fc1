/*
 * Turns the RadioButton children of a RadioGroup into a segmented control. The first and last
 * buttons get rounded outer corners, middle buttons get square corners, and a lone button is
 * rounded on all sides. Each background is a StateListDrawable that switches between a filled
 * shape when checked and an outlined shape otherwise. Restyling runs on each one-argument addView.
 * The init block installs its own checked-change listener, so callers should register through
 * setOnCheckedChangeListenerDelegate, because calling setOnCheckedChangeListener replaces that
 * listener and its icon handling.
 */
package uk.co.valroro.feature.paywall.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import paywall.toDp
import shapes.ShapeDrawableBuilder
import app.theme.ColorRole
import androidx.core.widget.CompoundButtonCompat
import app.ui.DrawableIds
import androidx.core.content.ContextCompat

class SegmentedViewGroup(
    context: Context,
    attrs: AttributeSet?
) : RadioGroup(context, attrs) {

    /**
     * Evaluated once, on first use, from DefaultRadiusProvider, then reused as the corner radius
     * for every shape.
     */
    private val radiusLazy = lazy(DefaultRadiusProvider)
    private val radius: Int get() = radiusLazy.value

    private val checkedListener = CheckedChangeListener()

    /**
     * Each access builds a fresh builder, so corner overrides chained in one build method do not
     * carry into another drawable.
     */
    private val checkedState: ShapeDrawableBuilder
        get() = ShapeDrawableBuilder()
            .rectangle()
            .fillColor(ColorRole.WALL_DETAIL.colorInt(context))
            .cornerRadius(radius)

    private val normalState: ShapeDrawableBuilder
        get() = ShapeDrawableBuilder()
            .rectangle()
            .bordered()
            .strokeColor(ColorRole.WALL_DETAIL.colorInt(context))
            .cornerRadius(radius)

    /**
     * The checked entry must come first because the empty state set matches every state; checked
     * buttons take WALL_BACKGROUND so their text stands out against the filled WALL_DETAIL shape.
     */
    private val themedTextColor: ColorStateList
        get() = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                ColorRole.WALL_BACKGROUND.colorInt(context),
                ColorRole.WALL_TEXT.colorInt(context)
            )
        )

    init {
        setOnCheckedChangeListener(checkedListener)
    }

    fun styleButtons() {
        val radioButtons = mutableListOf<RadioButton>()
        for (i in 0 until childCount) {
            (getChildAt(i) as? RadioButton)?.let { radioButtons.add(it) }
        }

        // Non-RadioButton children are skipped, so only buttons are counted: with 2 buttons the
        // middle list is empty, and with 3 buttons exactly one is styled as a middle segment.
        when (radioButtons.size) {
            0 -> return
            1 -> {
                styleSingle(radioButtons.first())
            }
            else -> {
                styleFirst(radioButtons.first())
                styleLast(radioButtons.last())
                // With 4 buttons this yields the buttons at indices 1 and 2.
                styleMiddle(radioButtons.drop(1).dropLast(1))
            }
        }
    }

    private fun styleSingle(button: RadioButton) {
        button.background = buildRoundedDrawable(radius)
        button.setTextColor(themedTextColor)
        CompoundButtonCompat.setButtonTintList(button, themedTextColor)
    }

    private fun styleFirst(button: RadioButton) {
        button.background = buildFirstDrawable()
        button.setTextColor(themedTextColor)
        CompoundButtonCompat.setButtonTintList(button, themedTextColor)
    }

    private fun styleLast(button: RadioButton) {
        button.background = buildLastDrawable()
        button.setTextColor(themedTextColor)
        CompoundButtonCompat.setButtonTintList(button, themedTextColor)
    }

    private fun styleMiddle(middle: List<RadioButton>) {
        middle.forEach {
            // A radius of 0 squares all four corners, so adjacent segments meet flush.
            it.background = buildRoundedDrawable(0)
            CompoundButtonCompat.setButtonTintList(it, themedTextColor)
        }
    }

    /**
     * Only this overload is overridden; children added through other addView overloads are styled
     * only when styleButtons is called explicitly.
     */
    override fun addView(child: View) {
        super.addView(child)
        styleButtons()
    }

    fun buildRoundedDrawable(radius: Int): Drawable = StateListDrawable().apply {
        // The checked state is added before the catch-all empty state, because StateListDrawable
        // uses the first entry that matches.
        addState(intArrayOf(android.R.attr.state_checked), checkedState.cornerRadius(radius).build())
        addState(intArrayOf(), normalState.cornerRadius(radius).build())
    }

    // Last segment: the corners facing the previous segment are square.
    fun buildLastDrawable(): Drawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_checked), checkedState.topLeftRadius(0).bottomLeftRadius(0).build())
        addState(intArrayOf(), normalState.topLeftRadius(0).bottomLeftRadius(0).build())
    }

    // First segment: the corners facing the next segment are square.
    fun buildFirstDrawable(): Drawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_checked), checkedState.topRightRadius(0).bottomRightRadius(0).build())
        addState(intArrayOf(), normalState.topRightRadius(0).bottomRightRadius(0).build())
    }

    fun setOnCheckedChangeListenerDelegate(listener: ((RadioGroup, Int) -> Unit)?) {
        checkedListener.setListener(listener)
    }

    class CheckedChangeListener : OnCheckedChangeListener {

        private var listener: ((RadioGroup, Int) -> Unit)? = null
        private var defaultIcon: Drawable? = null

        fun setListener(listener: ((RadioGroup, Int) -> Unit)?) {
            this.listener = listener
        }

        // Shows the icon only on the checked button, then forwards the event.
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // The icon is loaded once, on the first event, and the same Drawable instance is then
            // moved to whichever button is checked.
            if (defaultIcon == null) {
                defaultIcon = ContextCompat.getDrawable(group.context, DrawableIds.drawableId)
            }

            // If the check is cleared, RadioGroup passes -1, which matches no button, so every
            // icon is removed.
            for (i in 0 until group.childCount) {
                val radioButton = group.getChildAt(i) as? RadioButton ?: continue
                if (radioButton.id == checkedId) {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(
                        defaultIcon,
                        null,
                        null,
                        null
                    )
                } else {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }

            // The delegate is called after the icons are updated; when no delegate is set, the
            // event ends here.
            listener?.invoke(group, checkedId)
        }
    }

    private object DefaultRadiusProvider : () -> Int {
        override fun invoke(): Int = 5.toDp().toInt()
    }
}
