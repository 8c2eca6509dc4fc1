package app.drawables

import android.graphics.drawable.Drawable

/**
 * Interface to provide drawable.
 */
interface DrawableFactory {
    /**
     * Creates drawable.
     *
     * @return The drawable object
     */
    fun create(): Drawable
}
