/*
 * Holds the like, comment and share button state for a screen in one LiveData. Taps are forwarded
 * to a SocialActions listener only when the matching enabled flag is set. resetState runs at
 * construction, so observers get a value at once. Setters replace or re-post that value, and reads
 * fall back to a default SocialState when it is null. Liking from the not-liked state also
 * triggers the haptic engine.
 */
package app.social

import android.app.Application
import androidx.lifecycle.MutableLiveData
import haptics.HapticEngine
import app.nav.CompactNumberFormatter
import uk.co.valroro.cvgnation.R

class LoadingState constructor(private val application: Application, private var heptic: HapticEngine, private var listener: SocialActions?) {

    private val state = MutableLiveData<SocialState?>()
    private var initialized = true

    init {
        resetState(true)
    }

    fun clickComment() {
        if (currentState.commentEnabled) {
            listener?.onCommentClick()
        }
    }

    /**
     * Any count above zero is shortened by CompactNumberFormatter; zero or a negative count shows
     * the button's label string instead.
     */
    fun formatLikeCount(likeCount: Long): String {
        if (likeCount > 0) {
            return CompactNumberFormatter.format(likeCount)
        }

        return application.getString(R.string.video_like_button_text)
    }

    fun getStateLiveData(): MutableLiveData<SocialState?> {
        return state
    }

    /**
     * When empty, the default SocialState has everything enabled, nothing liked and no progress
     * shown.
     */
    val currentState: SocialState
        get() = state.getValue() ?: SocialState()

    val isCommentEnabled: Boolean
        get() = state.getValue()?.commentEnabled ?: true

    val isLikeProgressVisible: Boolean
        get() = currentState.likeProgressVisible

    val isLikeEnabled: Boolean
        get() = state.getValue()?.likeEnabled ?: true

    val isLiked: Boolean
        get() = currentState.liked

    val isShareProgressVisible: Boolean
        get() = currentState.shareProgressVisible

    val likeCount: Long
        get() = state.getValue()?.likeCount ?: 0

    fun clickLike() {
        if (currentState.likeEnabled) {
            listener?.onLikeClick()
        }
    }

    fun toggleLike() {
        if (currentState.likeEnabled) {
            // Vibrates only on the step from not liked to liked. The listener then gets the
            // negated flag; for example, liked false sends true.
            if (state.getValue()?.liked == false) {
                vibrate()
            }
            listener?.onLikeToggled(!(state.getValue()?.liked ?: false))
        }

    }

    fun setState(data: SocialState) {
        state.setValue(data)
    }

    fun resetState(enabled: Boolean) {
        var modifiedState = state.getValue()
        if (modifiedState != null) {
            // Keeps the counts, liked state and progress flags; only the three enabled flags
            // change.
            modifiedState = modifiedState.update(commentEnabled = enabled, shareEnabled = enabled, likeEnabled = enabled)
        }
        state.setValue(
            modifiedState ?: SocialState(
                commentEnabled = enabled,
                shareEnabled = enabled,
                likeEnabled = enabled
            )
        )
    }

    fun clickShare() {
        if (currentState.shareEnabled) {
            listener?.onShareClick()
        }
    }

    fun setLikeProgressVisible(visible: Boolean) {
        val currentValue = state.getValue()
        currentValue?.apply {
            likeProgressVisible = visible
        }
        // The same instance, mutated in place, is posted again so observers are notified. With no
        // value, null is posted.
        state.setValue(currentValue)
    }

    fun setShareProgressVisible(visible: Boolean) {
        val currentValue = state.getValue()
        currentValue?.apply {
            shareProgressVisible = visible
        }
        state.setValue(currentValue)
    }

    fun vibrate() {
        heptic.vibrate()
    }
}
