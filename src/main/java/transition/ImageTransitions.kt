/*
 * Each call makes a new cross-fade options object, so no instance is shared between image loads.
 */
package transition

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * The transition an image is shown with once loaded: a cross-fade over the previous image.
 */
object ImageTransitions {
    fun defaultTransition(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
