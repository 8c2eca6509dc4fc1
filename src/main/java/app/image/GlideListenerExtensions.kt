/*
 * Adds extensions that attach a one-sided RequestListener to a Glide request: one runs a callback
 * only when a load fails, the other only when a resource is ready. Both listeners return false
 * from every callback, so Glide still delivers the resource or error to the target as usual. Each
 * is added with addListener, so it joins the listeners already on the builder instead of replacing
 * them.
 */
package app.image

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * action is crossinline because it is called from inside the anonymous listener object, not
 * directly in the inlined body.
 */
inline fun <TranscodeType> RequestBuilder<TranscodeType>.withFailureListener(crossinline action: (e: GlideException?, model: Any?, target: Target<TranscodeType>?, isFirstResource: Boolean) -> Unit): RequestBuilder<TranscodeType> {
    // run returns what addListener returns, which is the builder, so calls can be chained.
    return this.run {
        addListener(object : RequestListener<TranscodeType> {
            override fun onResourceReady(
                    resource: TranscodeType & Any,
                    model: Any,
                    target: Target<TranscodeType>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<TranscodeType>,
                    isFirstResource: Boolean
            ): Boolean {
                action(e, model, target, isFirstResource)
                return false
            }
        })
    }
}

@Suppress("unused")
inline fun <TranscodeType> RequestBuilder<TranscodeType>.withSuccessListener(crossinline action: (resource: TranscodeType?, model: Any?, target: Target<TranscodeType>?, dataSource: DataSource?, isFirstResource: Boolean) -> Unit): RequestBuilder<TranscodeType> {
    return this.run {
        addListener(object : RequestListener<TranscodeType> {
            override fun onResourceReady(
                    resource: TranscodeType & Any,
                    model: Any,
                    target: Target<TranscodeType>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
            ): Boolean {
                // Glide passes a non-null resource, model and dataSource here, and the lambda's
                // nullable parameters accept them unchanged.
                action(resource, model, target, dataSource, isFirstResource)
                return false
            }

            override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<TranscodeType>,
                    isFirstResource: Boolean
            ): Boolean {
                return false
            }
        })
    }
}
