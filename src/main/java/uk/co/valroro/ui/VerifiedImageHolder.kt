/*
 * setVerified looks the badge child up by id on every call; a layout without a badge is left
 * unchanged, and a hidden badge is GONE, so it takes no space.
 */
package uk.co.valroro.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import uk.co.valroro.cvgnation.R

/**
 * Frame around a row's image; the image itself is its child, found by id, and so is the
 * verified badge, if the layout has one.
 */
open class VerifiedImageHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun setVerified(verified: Boolean) {
        findViewById<View>(R.id.holder_verified)?.visibility = if (verified) View.VISIBLE else View.GONE
    }
}
