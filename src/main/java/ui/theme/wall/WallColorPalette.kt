/*
 * Reads each wall color role for the context once and wraps it as a single-color ColorStateList.
 * It also builds faded copies of the background, text and detail colors, and each faded copy keeps
 * the source RGB but takes DEFAULT_ALPHA as its alpha.
 */
package ui.theme.wall

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.graphics.ColorUtils
import app.theme.ColorRole
import kotlin.math.roundToInt

class WallColorPalette(context: Context) {
    val wallText = ColorStateList.valueOf(ColorRole.WALL_TEXT.colorInt(context))
    val wallBackground = ColorStateList.valueOf(ColorRole.WALL_BACKGROUND.colorInt(context))
    val wallTint = ColorStateList.valueOf(ColorRole.WALL_TINT.colorInt(context))
    val wallDetail = ColorStateList.valueOf(ColorRole.WALL_DETAIL.colorInt(context))

    val wallBackgroundFaded = ColorStateList.valueOf(
        ColorUtils.setAlphaComponent(
            wallBackground.defaultColor,
            DEFAULT_ALPHA
        )
    )
    val wallTextFaded = ColorStateList.valueOf(
        ColorUtils.setAlphaComponent(
            wallText.defaultColor,
            DEFAULT_ALPHA
        )
    )
    val wallDetailFaded = ColorStateList.valueOf(
        ColorUtils.setAlphaComponent(
            wallDetail.defaultColor,
            DEFAULT_ALPHA
        )
    )

    /**
     * 255 * 0.6 is 153.0, so the faded colors use alpha 153 out of 255.
     */
    companion object {
        //60%
        private val DEFAULT_ALPHA = (255 * 0.6).roundToInt()
    }
}
