/*
 * Names two media display kinds for comments: GIF and IMAGES.
 */
package app.comment

enum class MediaDisplayType { GIF, IMAGES }
