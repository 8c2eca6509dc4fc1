/*
 * Hosts a RecyclerFragment's view inside a wrapper layout and animates that wrapper's content in
 * and out with a circular reveal. onCreateView nests the parent's view in R.id.content, and
 * onViewCreated then starts the grow animation. On back, hideWithReveal runs onBeforeHide and
 * starts the shrink animation. The two listener classes call the subclass hooks when each
 * animation ends. The reveal centre comes from Args stored in the fragment arguments under a fixed
 * key.
 */
package uk.co.valroro.fragment

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import actionbar.ActionBarSettings
import androidx.core.os.bundleOf
import app.menu.RecyclerFragment
import kotlinx.parcelize.Parcelize
import util.ImageLoader
import uk.co.valroro.cvgnation.R

abstract class CircularRevealFragment : RecyclerFragment() {

    companion object {

        /**
         * getArgs reads this same key back, so the reveal centre falls back to 0,0 when the bundle
         * or the entry is missing.
         */
        fun createArguments(args: Args): Bundle =
            bundleOf("circular_internal_args" to args)

        private fun animateRevealIn(
            fragment: CircularRevealFragment,
            view: View
        ) {
            // Grows from radius 0 to the radius ImageLoader derives from the view's current width
            // and height, which is why callers post this until after layout.
            val animator = ViewAnimationUtils.createCircularReveal(
                view,
                fragment.getRevealX(),
                fragment.getRevealY(),
                0f,
                ImageLoader.calculateRadius(
                    view.width,
                    view.height
                )
            )
            animator.addListener(ShowAnimatorListener(fragment))
            animator.duration =
                fragment.resources.getInteger(
                    android.R.integer.config_mediumAnimTime
                ).toLong()
            view.visibility = View.VISIBLE
            animator.start()
        }

        private fun animateRevealOut(
            fragment: CircularRevealFragment,
            view: View
        ) {
            // This mirrors animateRevealIn, shrinking from full radius to 0; the content stays
            // visible until HideAnimatorListener sets it GONE at the end.
            val animator = ViewAnimationUtils.createCircularReveal(
                view,
                fragment.getRevealX(),
                fragment.getRevealY(),
                ImageLoader.calculateRadius(
                    view.width,
                    view.height
                ),
                0f
            )
            animator.duration =
                fragment.resources.getInteger(
                    android.R.integer.config_mediumAnimTime
                ).toLong()
            animator.addListener(
                HideAnimatorListener(view, fragment)
            )
            animator.start()
        }

    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so a recreated view reveals again.
        showWithReveal()
    }

    override fun createLayoutConfig(): ActionBarSettings? =
        null

    open fun onBeforeHide() = Unit

    open fun onHideAnimationEnd() = Unit

    open fun onShowAnimationEnd() = Unit

    override fun onBackPressed(): Boolean {
        val content = view?.findViewById<View>(R.id.content)
        if (content?.visibility == View.VISIBLE) {
            hideWithReveal()
            // Returning true holds back the default back handling while the hide animation runs;
            // once content is no longer visible, back passes through.
            return true
        }
        return false
    }

    fun getArgs(): Args? {
        val bundle = arguments ?: return null
        // The typed getParcelable overload exists only from API 33
        return if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("circular_internal_args", Args::class.java)
        } else {
            bundle.getParcelable<Args>("circular_internal_args")
        }
    }

    /**
     * Subclasses may override this; the centre is relative to the content view, so the default 0
     * means its top-left corner.
     */
    open fun getRevealX(): Int = getArgs()?.revealX ?: 0

    open fun getRevealY(): Int = getArgs()?.revealY ?: 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The parent's view goes inside R.id.content so the reveal clips it, and the wrapper
        // becomes the fragment's root view.
        val fragmentView = super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )
        val view =
            inflater.inflate(
                R.layout.circular_reveal_activity,
                container,
                false
            )
        val content = view.findViewById<ViewGroup>(
            R.id.content
        )!!
        content.addView(fragmentView)
        return view
    }

    fun showWithReveal() {
        val view = onGetContentView()
        // Posting defers the animation to a later message-queue turn, when the view has normally
        // been laid out and reports a non-zero size for the radius.
        view.post {
            animateRevealIn(
                this@CircularRevealFragment,
                view
            )
        }
    }

    fun hideWithReveal() {
        // The hook runs at once, before the animation is even queued.
        onBeforeHide()
        val view = onGetContentView()
        view.post {
            animateRevealOut(
                this@CircularRevealFragment,
                view
            )
        }
    }

    /**
     * requireView throws outside the view's lifetime, so show and hide may only be called while
     * the view exists.
     */
    private fun onGetContentView() =
        requireView().findViewById<View>(
            R.id.content
        )!!

    /**
     * Parcelize generates the Parcelable code that lets Args sit in the arguments Bundle.
     */
    @Parcelize
    data class Args(
        val revealX: Int = 0,
        val revealY: Int = 0
    ) : Parcelable

}
