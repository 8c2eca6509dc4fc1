/*
 * Aspect ratio, width over height, and the URL of one pager image.
 */
package app.imageview

data class ImageViewAdapterData(val aspect: Float, val url: String)
