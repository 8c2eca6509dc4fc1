package app.drawables

import android.content.res.ColorStateList

/**
 * Factory to create [ColorStateList].
 */
interface ColorStateListFactory {
    /**
     * Creates [ColorStateList] object.
     */
    fun create(): ColorStateList
}
