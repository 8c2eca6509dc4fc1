/*
 * Maps a numeric blend-mode code to a PorterDuff.Mode, e.g. 5 gives SRC_IN; any unlisted code
 * returns defaultMode.
 */
package app.theme

import android.graphics.PorterDuff

fun modeFromCode(code: Int, defaultMode: PorterDuff.Mode): PorterDuff.Mode {
    return when (code) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> defaultMode
    }
}
