package app.injection

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.nav.alphaColor
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.BlurTransformation

object BackgroundImageHelper {

    /**
     * Shows a bitmap background blurred, with a coloured overlay above it. Any other drawable
     * is shown unblurred and the overlay view is hidden.
     *
     * @param backgroundResId drawable resource of the background.
     * @param overlayColorResId colour resource of the overlay.
     * @param overlayAlpha alpha applied to the overlay colour.
     *
     * @param backgroundImage view that shows the background.
     * @param backgroundOverlayImage view drawn above backgroundImage.
     */
    fun applyBlurredBackground(
        @DrawableRes backgroundResId: Int,
        @ColorRes overlayColorResId: Int,
        overlayAlpha: Int,
        backgroundImage: ImageView,
        backgroundOverlayImage: ImageView
    ) {
        val context = backgroundImage.context

        val drawable = ContextCompat.getDrawable(context, backgroundResId)
        // Only bitmaps are blurred; other drawables, such as vectors or shapes, are shown as they
        // are.
        if (drawable is BitmapDrawable) {
            // Glide reloads from the resource id, so the drawable fetched above is used only for
            // its type check.
            Glide.with(context)
                .load(backgroundResId)
                .transform(BlurTransformation(25))
                .into(backgroundImage)

            // The overlay colour gets the given alpha so the blurred image stays visible beneath
            // it.
            val overlayColor = context.alphaColor(ContextCompat.getColor(context, overlayColorResId), overlayAlpha)
            backgroundOverlayImage.setImageDrawable(ColorDrawable(overlayColor))
            backgroundOverlayImage.visibility = View.VISIBLE
        } else {
            backgroundImage.setImageResource(backgroundResId)
            // The overlay still gets the background drawable, but it is hidden with INVISIBLE,
            // which keeps its layout space.
            backgroundOverlayImage.setImageDrawable(ContextCompat.getDrawable(context, backgroundResId))
            backgroundOverlayImage.visibility = View.INVISIBLE
        }
    }
}
