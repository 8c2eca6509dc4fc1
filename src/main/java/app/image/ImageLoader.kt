/*
 * Loads remote images into ImageViews through Glide, mostly as circle-cropped avatars or as
 * versions picked from an ImageVersions2 set by target height. Every version loader goes through
 * selectVersionForHeight, which hands the chosen baseUrl or thumbnailUrl to loadWithPlaceholder or
 * loadUrlWithType. When asked for height zero it first derives a screen-based height through
 * selectDefaultVersion, calculateHeight, getAspectRatio2 and getScreenSize. Most drawable requests
 * share the cross-fade built by createRequestOptions. placeholderKey and placeholderBitmap are
 * shared mutable state read only by loadImage, which shows that bitmap instead of starting a
 * request when the key matches.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Size
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import app.styling.appComponent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.peekBestByRatioAndSpec

/**
 * A singleton, so the two placeholder fields are shared by every caller in the process.
 */
object ImageLoader {

    // When loadImage is called with this key, the cached bitmap is shown instead of loading
    var placeholderKey = 0L
    /**
     * Written by callers; loadImage uses it only when it is non-null, and otherwise falls through
     * to a normal load.
     */
    var placeholderBitmap: Bitmap? = null

    /**
     * Each shape string is a drawable name passed to getDrawableByName to get the fallback image
     * for that avatar style.
     */
    enum class AvatarPlaceholder(val shape: String) {
        WALL("avatar_placeholder_wall"),
        POST("avatar_placeholder_post"),
        TOP_BAR("avatar_placeholder_top_bar");
    }

    /**
     * Shows the type's placeholder for a null api or a null or blank url. Otherwise it clears any
     * earlier request on the view and loads the url circle-cropped with the cross-fade. The url
     * comes from peekBestByRatioAndSpec, which is given api and this callback.
     */
    fun loadApiImage(
        api: ImageFromApi?,
        imageView: ImageView,
        type: AvatarPlaceholder = AvatarPlaceholder.POST
    ) {
        val shape = type.shape
        // Resolved up front so the same drawable serves the null, blank-url and failure branches.
        val placeholder = imageView.context.appComponent.getDrawableByName(shape)
        when (api) {
            null -> imageView.setImageDrawable(placeholder)
            else -> imageView.peekBestByRatioAndSpec(api) { url ->
                when {
                    url.isNullOrBlank() -> imageView.setImageDrawable(placeholder)
                    else -> {
                        val requestManager = Glide.with(imageView)
                        // Clearing first cancels any request still bound to this view, so an older
                        // load cannot finish later and replace the new image.
                        requestManager.clear(imageView)
                        requestManager
                            .load(url)
                            .withFailureListener { exception, _, _, _ ->
                                imageView.setImageDrawable(placeholder)
                                Timber.e(exception, "Failed to load image")
                            }
                            .apply(RequestOptions.circleCropTransform())
                            .transition(createRequestOptions())
                            .into(imageView)
                    }
                }
            }
        }
    }

    /**
     * Returns the Glide ViewTarget only when a request was started; it is null when the
     * placeholder bitmap or the placeholder drawable was shown instead.
     */
    fun loadImage(
        s: String?,
        imageView: ImageView,
        l: Long,
        type: AvatarPlaceholder = AvatarPlaceholder.POST

    ): ViewTarget<ImageView, Drawable>? {
        val shape = type.shape
        var result: ViewTarget<ImageView, Drawable>? = null
        // A matching l with placeholderBitmap set skips Glide entirely; if the bitmap is null, the
        // key match is ignored and loading continues below.
        if (l == placeholderKey) {
            placeholderBitmap?.let {
                imageView.setImageBitmap(it)
                return result
            }
        }

        // A null or empty s shows the placeholder drawable for type without making any request.
        if (s.isNullOrEmpty()) {
            imageView.setImageDrawable(imageView.context.appComponent.getDrawableByName(shape))
        } else {
            // The request is made against the application context, so it follows the application
            // lifecycle rather than that of the view's screen.
            result = Glide
                .with(imageView.context.applicationContext)
                .load(s)
                .apply(RequestOptions.circleCropTransform())
                .transition(createRequestOptions())
                .into(imageView)
        }

        return result
    }

    fun clear(imageView: ImageView) {
        Glide.with(imageView).clear(imageView)
    }

    /**
     * Plain load with Glide defaults: no placeholder, crop or cross-fade.
     */
    fun loadUrl(imageView: ImageView, url: String) {
        Glide
            .with(imageView.context)
            .load(url)
            .into(imageView)
    }

    /**
     * ROUNDED_AVATAR adds a circle crop, and every other ScaleType loads uncropped. Both show
     * placeholder, a drawable resource id, until the image arrives. s is handed to Glide as is,
     * null included.
     */
    fun loadWithPlaceholder(
        s: String?,
        imageView: ImageView,
        imageDisplayType: ScaleType,
        placeholder: Int = R.drawable.default_placeholder
    ) {
        when {
            imageDisplayType == ScaleType.ROUNDED_AVATAR ->
                Glide
                    .with(imageView.context)
                    .load(s)
                    .placeholder(placeholder)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(createRequestOptions())
                    .into(imageView)
            else ->
                Glide
                    .with(imageView.context)
                    .load(s)
                    .placeholder(placeholder)
                    .transition(createRequestOptions())
                    .into(imageView)
        }
    }

    /**
     * Uses the view's measured height as the target. Before the view has been measured this is 0,
     * which makes selectVersionForHeight fall back to selectDefaultVersion. Nothing is loaded when
     * versions is null or no version is found.
     */
    fun loadVersions(versions: ImageVersions2?, imageView: ImageView, imageDisplayType: ScaleType) {
        if (versions != null) {
            val height = imageView.measuredHeight
            val version = selectVersionForHeight(
                imageView.context,
                versions,
                height.toFloat()
            )

            if (version != null) {
                loadWithPlaceholder(version.baseUrl, imageView, imageDisplayType)
            }
        }
    }

    /**
     * Like loadVersions, but with an explicit target height f and a caller-chosen placeholder id.
     */
    fun loadVersionForHeight(
        versions: ImageVersions2?,
        imageView: ImageView,
        imageDisplayType: ScaleType,
        f: Float,
        placeholder: Int = R.drawable.default_placeholder
    ) {
        if (versions != null) {
            val version = selectVersionForHeight(imageView.context, versions, f)

            if (version != null) {
                loadWithPlaceholder(version.baseUrl, imageView, imageDisplayType, placeholder)
            }
        }
    }


    /**
     * Same branching as loadWithPlaceholder, but no placeholder drawable is set while loading.
     */
    fun loadUrlWithType(s: String?, imageView: ImageView, imageDisplayType: ScaleType) {
        when {
            imageDisplayType == ScaleType.ROUNDED_AVATAR ->
                Glide
                    .with(imageView.context)
                    .load(s)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(createRequestOptions())
                    .into(imageView)
            else ->
                Glide
                    .with(imageView.context)
                    .load(s)
                    .transition(createRequestOptions())
                    .into(imageView)
        }
    }


    /**
     * Picks a version for height f and loads its baseUrl through loadUrlWithType, so no
     * placeholder is used.
     */
    fun loadVersionUrl(
        versions: ImageVersions2?,
        imageView: ImageView,
        imageDisplayType: ScaleType,
        f: Float
    ) {
        if (versions != null) {
            val version = selectVersionForHeight(imageView.context, versions, f)

            if (version != null) {
                loadUrlWithType(version.baseUrl, imageView, imageDisplayType)
            }
        }
    }

    /**
     * Delegates to loadThumbnailForHeight with the measured height, so this path loads
     * thumbnailUrl rather than baseUrl. An unmeasured view gives 0, which triggers the
     * default-version fallback.
     */
    fun loadVersionsMeasured(
        versions: ImageVersions2?,
        imageView: ImageView,
        imageDisplayType: ScaleType
    ) {
        if (versions != null) {
            loadThumbnailForHeight(
                versions,
                imageView,
                imageDisplayType,
                imageView.measuredHeight.toFloat()
            )
        }
    }

    /**
     * Loads the chosen version's thumbnailUrl rather than its baseUrl.
     */
    fun loadThumbnailForHeight(
        versions: ImageVersions2?,
        imageView: ImageView,
        imageDisplayType: ScaleType,
        f: Float
    ) {
        if (versions != null) {
            val version = selectVersionForHeight(imageView.context, versions, f)

            if (version != null) {
                loadUrlWithType(version.thumbnailUrl, imageView, imageDisplayType)
            }
        }
    }

    /**
     * Decodes at 32×32, centre-cropped, then blurs. DiskCacheStrategy.RESOURCE stores the
     * transformed result on disk rather than the source data.
     */
    fun loadTransformed(url: String, image: ImageView) {
        Glide
            .with(image.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .centerCrop()
            .transform(BlurTransformation(image.context))
            .transition(createRequestOptions())
            .override(32, 32)
            .into(image)
    }

    /**
     * Requests exactly width by height pixels, centre-cropped, with the cross-fade unless
     * crossFade is false.
     */
    fun loadSized(
        url: String,
        image: ImageView,
        width: Int,
        height: Int,
        crossFade: Boolean = true
    ) {
        // A var because the transition step is added conditionally, and each builder call returns
        // the builder to keep using.
        var glide = Glide
            .with(image.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        if (crossFade) {
            glide = glide.transition(createRequestOptions())
        }
        glide
            .centerCrop()
            .override(width, height)
            .into(image)
    }

    /**
     * preload() fetches and decodes the bitmap into Glide's caches without any view, so the result
     * reaches the caller only through listener.
     */
    fun loadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>) {
        Glide
            .with(context)
            .asBitmap()
            .load(url)
            .listener(listener)
            .preload()
    }

    /**
     * Loads as Bitmap so listener can be typed on Bitmap, which means the drawable cross-fade is
     * not applied here. A null drawable leaves no placeholder.
     */
    fun loadBitmapWithListener(
        s: String?,
        imageView: ImageView,
        imageDisplayType: ScaleType,
        drawable: Drawable?,
        listener: RequestListener<Bitmap>
    ) {
        when {
            imageDisplayType == ScaleType.ROUNDED_AVATAR ->
                Glide
                    .with(imageView.context)
                    .asBitmap()
                    .load(s)
                    .placeholder(drawable)
                    .apply(RequestOptions.circleCropTransform())
                    .listener(listener)
                    .into(imageView)
            else ->
                Glide
                    .with(imageView.context)
                    .asBitmap()
                    .load(s)
                    .placeholder(drawable)
                    .listener(listener)
                    .into(imageView)
        }
    }

    /**
     * images must be non-null or the !! throws. An empty list gives a ratio of 1; otherwise only
     * the first image's aspectRatio counts.
     */
    fun getAspectRatio2(versions: ImageVersions2): Float {
        val images = versions.images!!
        return when {
            images.isEmpty() -> 1F
            else -> images[0].aspectRatio
        }
    }

    /**
     * setCrossFadeEnabled(true) fades the previous drawable out while the new one fades in,
     * instead of only fading the new image in over it.
     */
    private fun createRequestOptions(): DrawableTransitionOptions {
        return DrawableTransitionOptions.withCrossFade(
            DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build()
        )
    }

    fun getScreenHeight(context: Context): Int {
        return getScreenSize(context).y
    }

    fun getScreenWidth(context: Context): Int {
        return getScreenSize(context).x
    }

    // Window size without navigation bars and display cutouts on API 30+
    @Suppress("DEPRECATION")
    private fun getScreenSize(context: Context): Point {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Insets are read ignoring visibility, so navigation bars count even while hidden. For
        // example, bounds of 1080×2400 with a top inset of 80 and a bottom inset of 130 give
        // 1080×2190. Older versions use the deprecated Display.getSize.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            val bounds = metrics.bounds
            val windowInsets = metrics.windowInsets
            val insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom
            val size = Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
            Point(size.width, size.height)
        } else {
            Point().also { windowManager.defaultDisplay.getSize(it) }
        }
    }

    /**
     * Height the image would have at full screen width. For example, a width of 1080 and an aspect
     * ratio of 1.5 give 720.
     */
    fun calculateHeight(context: Context, imageVersions2: ImageVersions2): Int {
        return (getScreenWidth(context) / getAspectRatio2(imageVersions2)).toInt()
    }

    /**
     * Targets half that full-width height, so in the example above selectVersionForHeight looks
     * for a version at least 360 tall.
     */
    fun selectDefaultVersion(
        context: Context,
        imageVersions2: ImageVersions2
    ): ImageVersion2? {
        val height = calculateHeight(context, imageVersions2)
        return selectVersionForHeight(context, imageVersions2, height / 2f)
    }

    // Picks the first version past the first one that is at least f tall, else the last one
    fun selectVersionForHeight(
        context: Context,
        imageVersions2: ImageVersions2,
        f: Float
    ): ImageVersion2? {
        // A height of 0, as from an unmeasured view, switches to the screen-based default target.
        if (f == 0f) {
            return selectDefaultVersion(context, imageVersions2)
        }

        // images must be non-null, or the !! throws.
        val images = imageVersions2.images!!
        if (images.isEmpty()) {
            return null
        }

        // Index 0 is never returned from this loop, even when it is tall enough. For example,
        // heights 1080, 640 and 320 with f = 300 return the 640 version. With f = 2000 nothing
        // matches and the last one, 320, is returned. A one-element list returns that element
        // below.
        images.forEachIndexed { index, version2 ->
            if (version2.height >= f && index > 0) {
                return images[index]
            }
        }

        return images[images.size - 1]
    }
}
