/*
 * Callback that receives the TouchImageView once the pager reports it ready.
 */
package app.imageview

import com.ortiz.touchview.TouchImageView

interface ImageReadyListener {

    fun onImageReady(view: TouchImageView)

}
