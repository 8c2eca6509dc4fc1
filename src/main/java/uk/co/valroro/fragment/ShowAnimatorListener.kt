/*
 * Finishes the show reveal by calling onShowAnimationEnd, but only while the fragment is still
 * added. A fragment removed mid-animation gets no callback.
 */
package uk.co.valroro.fragment

import android.animation.Animator

class ShowAnimatorListener(
    private val fragment: CircularRevealFragment
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        if (fragment.isAdded) {
            fragment.onShowAnimationEnd()
        }
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit

}
