/*
 * Names the two ways an image can be drawn.
 */
package app.image

/**
 * How an image is shown: cropped to a circle as an avatar, or as it is.
 */
enum class ScaleType {
    ROUNDED_AVATAR,
    PLAIN
}
