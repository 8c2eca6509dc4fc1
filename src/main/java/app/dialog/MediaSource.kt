/*
 * Lists the four capture or gallery options a picker can offer.
 */
package app.dialog

enum class MediaSource {
    TAKE_PHOTO, TAKE_VIDEO, GALLERY_PHOTOS, GALLERY_VIDEOS
}
