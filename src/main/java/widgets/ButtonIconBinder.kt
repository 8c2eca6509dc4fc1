/*
 * setIcon puts the drawable on the button; a null icon clears the button's image.
 */
package widgets

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Puts an icon on an icon button, such as the screen's floating action button.
 */
object ButtonIconBinder {

    fun setIcon(button: ImageView, icon: Drawable?) {
        button.setImageDrawable(icon)
    }
}
