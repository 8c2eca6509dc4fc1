package uk.co.valroro.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Frame around a row's image; the image itself is its child, found by id.
 */
open class VerifiedImageHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
