/*
 * Enumerates the three shapes, by name only, that an image can take.
 */
package app.divider

enum class ImageShape {
    CIRCLE,
    OVAL,
    ROUND_RECT
}
