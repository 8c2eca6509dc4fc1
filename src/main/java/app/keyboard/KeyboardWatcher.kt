/*
 * Detects the soft keyboard by comparing root and content view heights on every global layout pass
 * and reports the result through an ObservedValue. listenForKeyboard must run first, because it
 * creates the observer and registers the layout listener; stopListening removes the listener.
 * Layouts judged closed record a baseline offset that later open measurements subtract.
 */
package app.keyboard

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import dimens.DimensionUtils
import uk.co.valroro.cvgnation.R

open class KeyboardWatcher (private val contentView: View) {
    private var infoObserver = null as ObservedValue<KeyboardInfo>?
    var keyboardHeight = DimensionUtils.dpToPx(contentView.context, 320)
        private set
    private var decorHeight = 0
    private var baseOffset = 0
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }


    private fun onGlobalLayout() {
        // part of the root view that the content view does not cover
        val height = (contentView.rootView.height - contentView.height)
        val keyboardHeight = height - baseOffset
        // Over 150dp of uncovered height counts as open; e.g. 900px uncovered minus a 100px
        // baseline gives keyboardHeight 800.
        if (DimensionUtils.pxToDp(contentView.context, height) > 150f) {
            this.keyboardHeight = keyboardHeight
            infoObserver?.setValue(KeyboardInfo(true, this.keyboardHeight))
        } else {
            // While closed, remember the decor height for restoreDecorHeight and the uncovered
            // height as the baseline subtracted when open.
            decorHeight = getDecorView().let { it.height }
            baseOffset = height
            infoObserver?.setValue(KeyboardInfo(false, this.keyboardHeight))
        }

    }

    private fun matchDecorHeight() {
        getDecorView().layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun restoreDecorHeight() {
        // Does nothing until a closed layout has recorded decorHeight; it pins that height, then
        // switches back to MATCH_PARENT 25 ms later.
        if (decorHeight > 0) {
            getDecorView().layoutParams.height = decorHeight
            contentView.postDelayed({ matchDecorHeight() }, 25)
        }
    }

    fun stopListening() {
        contentView.viewTreeObserver?.also {
            it.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    fun getDecorView(): View {
        val rootView = contentView.rootView
        return rootView.findViewById<View>(R.id.decor_content_parent)?.let {
            it.parent as View
        } ?: rootView
    }

    fun isKeyboardOpen(): Boolean {
        return infoObserver?.value?.open?: false
    }

    open fun listenForKeyboard(l: (KeyboardInfo) -> Unit = {}) {
        infoObserver = ObservedValue(l)
        contentView.viewTreeObserver?.also {
            it.addOnGlobalLayoutListener(layoutListener)
        }
    }
}
