/*
 * Reaches three private fields of CircleProgressBar through reflection, resolving each Field once
 * on first use and making it accessible.
 */
package app.theme

import android.graphics.Paint
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import java.lang.reflect.Field
import com.lsjwzh.widget.materialloadingprogressbar.MaterialProgressDrawable

object CircleProgressBarAccessor {
    /**
     * A failed lookup yields null, so the matching setter does nothing and the getters return null
     * instead of throwing.
     */
    private val gFieldLazy: Field? by lazy {
        try {
            CircleProgressBar::class.java.getDeclaredField("mBackGroundColor").apply {
                isAccessible = true
            }
        } catch (e: Exception) {
            null
        }
    }

    private val wFieldLazy: Field? by lazy {
        try {
            CircleProgressBar::class.java.getDeclaredField("mProgressDrawable").apply {
                isAccessible = true
            }
        } catch (e: Exception) {
            null
        }
    }

    private val rFieldLazy: Field? by lazy {
        try {
            CircleProgressBar::class.java.getDeclaredField("mTextPaint").apply {
                isAccessible = true
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes value into the mBackGroundColor field of the given bar.
     */
    fun setProgressField(progressBar: CircleProgressBar, value: Int) {
        gFieldLazy?.set(progressBar, value)
    }

    /**
     * The as? cast returns null when the field holds something other than a
     * MaterialProgressDrawable.
     */
    fun getWValue(progressBar: CircleProgressBar): MaterialProgressDrawable? =
        wFieldLazy?.get(progressBar) as? MaterialProgressDrawable

    fun getRValue(progressBar: CircleProgressBar): Paint? =
        rFieldLazy?.get(progressBar) as? Paint
}
