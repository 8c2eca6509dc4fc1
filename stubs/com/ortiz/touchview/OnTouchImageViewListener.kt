// Stand-in for the TouchImageView library (com.github.MikeOrtiz:TouchImageView), which Maven Central does not serve.
package com.ortiz.touchview

/** Told each time the image is zoomed or moved. */
fun interface OnTouchImageViewListener {
    fun onMove()
}
