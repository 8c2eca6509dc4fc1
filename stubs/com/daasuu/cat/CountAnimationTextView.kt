// Stand-in for com.daasuu:CountAnimationTextView, which the registry here does not serve: a text view
// that counts its number from one value to another over the animation's duration.
package com.daasuu.cat

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CountAnimationTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var duration = 1000L
    private var animator: ValueAnimator? = null

    fun setAnimationDuration(duration: Long): CountAnimationTextView {
        this.duration = duration
        return this
    }

    /** Shows [fromValue], then counts to [toValue]; a count already running is cut short. */
    fun countAnimation(fromValue: Int, toValue: Int) {
        animator?.cancel()
        text = fromValue.toString()
        animator = ValueAnimator.ofInt(fromValue, toValue).apply {
            duration = this@CountAnimationTextView.duration
            addUpdateListener { text = (it.animatedValue as Int).toString() }
            start()
        }
    }
}
