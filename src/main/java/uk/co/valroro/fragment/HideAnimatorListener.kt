/*
 * Finishes the hide reveal by setting the content view to GONE when the animation ends, so back
 * presses then pass through, and calls the fragment's onHideAnimationEnd.
 */
package uk.co.valroro.fragment

import android.animation.Animator
import android.view.View

class HideAnimatorListener(
    private val view: View,
    private val fragment: CircularRevealFragment
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        fragment.onHideAnimationEnd()
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit

}
