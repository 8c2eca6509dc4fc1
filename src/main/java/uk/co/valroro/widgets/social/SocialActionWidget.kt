/*
 * Shows the comment, share and like controls for a post and keeps them in step with a
 * LoadingState. Taps go straight to the bound view model: comment and share clicks, a like toggle
 * on tap and a separate like action on long press. bind observes the view model's state LiveData.
 * Each non-null SocialState then flows through setData into setComment, setShare and setLike,
 * which set visibility, enabled state, tints, counts and progress spinners. bind calls unsubscribe
 * first, so rebinding detaches the observer from the previous view model.
 */
package uk.co.valroro.widgets.social

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.nav.CompactNumberFormatter
import app.social.LoadingState
import app.social.SocialState
import app.styling.appComponent
import app.styling.withAlphaFloat
import app.util.TextStyler
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.text.DTextView
import view.setGone
import view.setVisibleIf
import app.lifecycle.ViewModelBinder

class SocialActionWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<LoadingState> {

    override var vm: LoadingState? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_social_actions, this, true)

        // The !! lookups throw at construction if the inflated layout lacks these ids; until bind,
        // the handlers find vm null and do nothing.
        findViewById<View>(R.id.comment_button)!!
            .apply {
                setOnClickListener(::onCommentClick)
            }

        findViewById<View>(R.id.shareLayout)!!
            .apply {
                setOnClickListener(::onShareClick)
            }

        findViewById<View>(R.id.like_post_button)!!
            .apply {
                setOnClickListener(::onLikeClick)
                setOnLongClickListener(::onLikeLongClick)
            }
    }

    private fun onCommentClick(v: View) {
        vm?.clickComment()
    }

    private fun onShareClick(v: View) {
        vm?.clickShare()
    }

    private fun onLikeClick(v: View) {
        vm?.toggleLike()
    }

    /**
     * Returning true consumes the long press, so the plain tap handler and toggleLike do not also
     * fire for the same gesture.
     */
    private fun onLikeLongClick(v: View): Boolean {
        vm?.clickLike()
        return true
    }

    private val dataObserver = Observer<SocialState?> {
        onDataChanged(it)
    }

    private fun onDataChanged(value: SocialState?) {
        setData(value)
    }

    /**
     * When comments are hidden the method returns early, leaving the tint and count from the
     * previous state in place.
     */
    private fun setComment(socialState: SocialState) {
        findViewById<LinearLayout>(R.id.comment_button)!!.setGone(!socialState.commentVisible)
        if (!socialState.commentVisible) {
            return
        }

        // Disabled comments are drawn at 0.3 alpha and enabled ones fully opaque; the same tint
        // colours both the icon and the count.
        val postDetailTint = appComponent
            .color("post_detail")
            .withAlphaFloat(if (socialState.commentEnabled) 1f else .3f)

        with(findViewById<DAppCompatImageView>(R.id.commentIconImageView)!!) {
            // Vector icons are tinted with SRC_IN, which keeps only the icon's shape; other
            // drawables get ImageView's default single-colour filter mode.
            if (drawable is VectorDrawable) {
                setColorFilter(
                    postDetailTint,
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                setColorFilter(postDetailTint)
            }
        }

        findViewById<DTextView>(R.id.commentTextView)!!.run {
            setTextColor(postDetailTint)
            text = CompactNumberFormatter.format(socialState.commentCount)
        }
    }

    private fun setData(socialState: SocialState?) {
        // A null state is ignored, so the views keep whatever the last non-null state set.
        socialState?.apply {
            setComment(this)
            setShare(this)
            setLike(this)
        }
    }

    private fun setLike(socialState: SocialState) {
        findViewById<DAppCompatImageView>(R.id.like_post_button_icon)!!
            .apply {
                // liked drives the icon's selected state; likeEnabled drives the enabled state and
                // the visibility of the button and the count.
                isSelected = socialState.liked
                isEnabled = socialState.likeEnabled
            }

        findViewById<LinearLayout>(R.id.like_post_button)!!.apply {
            isEnabled = socialState.likeEnabled
            setVisibleIf(socialState.likeEnabled)
        }

        findViewById<DTextView>(R.id.like_count)!!
            .apply {
                setVisibleIf(socialState.likeEnabled)
            }

        findViewById<DTextView>(R.id.like_count)?.let {
            // Liked posts colour the count with post_tint and others with post_detail; for
            // example, a liked but disabled like uses post_tint at 0.3 alpha.
            val postDetailOrTint = it
                .appComponent
                .color(if (socialState.liked) "post_tint" else "post_detail")

            val alpha = if (socialState.likeEnabled) 1f else .3f

            TextStyler.applyColor(
                it,
                postDetailOrTint.withAlphaFloat(alpha)
            )
        }

        // The view model formats the count; if vm is null at this point, the count text is set to
        // null.
        findViewById<DTextView>(R.id.like_count)!!.text = vm?.formatLikeCount(socialState.likeCount)

        // While a like is in progress the spinner replaces the icon regardless of likeEnabled;
        // otherwise the icon follows likeEnabled and the spinner is gone.
        if (socialState.likeProgressVisible) {
            findViewById<DAppCompatImageView>(R.id.like_post_button_icon)!!
                .setVisibility(View.GONE)
            findViewById<ProgressBar>(R.id.likeIconProgressBar)!!
                .setVisibility(View.VISIBLE)
        } else {
            findViewById<DAppCompatImageView>(R.id.like_post_button_icon)!!.setVisibleIf(socialState.likeEnabled)
            findViewById<ProgressBar>(R.id.likeIconProgressBar)!!.visibility = View.GONE
        }
    }

    private fun setShare(socialState: SocialState) {
        // Share visibility depends only on shareEnabled; the progress flag then swaps the icon and
        // the spinner, and it is ignored while sharing is disabled.
        if (!socialState.shareEnabled) {
            findViewById<LinearLayout>(R.id.shareLayout)!!.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.shareLayout)!!.visibility = View.VISIBLE
            if (socialState.shareProgressVisible) {
                findViewById<DAppCompatImageView>(R.id.shareIconImageView)!!
                    .setVisibility(View.GONE)
                findViewById<ProgressBar>(R.id.shareIconProgressBar)!!
                    .setVisibility(View.VISIBLE)
            } else {
                findViewById<DAppCompatImageView>(R.id.shareIconImageView)!!
                    .setVisibility(View.VISIBLE)
                findViewById<ProgressBar>(R.id.shareIconProgressBar)!!
                    .setVisibility(View.GONE)
            }
        }
    }

    override fun bind(owner: LifecycleOwner, vm: LoadingState) {
        unsubscribe()
        this.vm = vm
        // LiveData delivers its latest value to a newly added observer once the owner is at least
        // started, so the controls fill in without waiting for a change.
        vm.getStateLiveData().observe(owner, dataObserver)
    }

    override fun unsubscribe() {
        vm?.getStateLiveData()?.removeObserver(dataObserver)
        vm = null
    }
}
