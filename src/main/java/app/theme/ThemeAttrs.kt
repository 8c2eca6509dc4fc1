/*
 * Gathers the R.attr ids for the font, button tint, window, cursor and refresh colours as
 * properties of one object.
 */
package app.theme

import uk.co.valroro.cvgnation.R

/**
 * The attributes the theme interceptors read from layouts and styles, besides the colour roles.
 */
object ThemeAttrs {
    /** Calligraphy's font attribute. */
    val fontPath = R.attr.fontPath
    val buttonTint = R.attr.buttonTint
    val windowColor = R.attr.windowColor
    val cursorColor = R.attr.cursorColor
    val refreshColor = R.attr.refreshColor
}
