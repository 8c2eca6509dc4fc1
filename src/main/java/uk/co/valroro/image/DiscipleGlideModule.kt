/*
 * Sets up Glide for the app with a size-limited in-memory resource cache and a load path that
 * decodes an InputStream to a String, then transcodes that String into a Picture.
 */
package uk.co.valroro.image

import android.content.Context
import android.graphics.Picture
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import app.image.PictureTranscoder
import app.image.StreamStringDecoder
import com.bumptech.glide.load.engine.cache.LruResourceCache
import java.io.InputStream

@GlideModule
class DiscipleGlideModule : AppGlideModule() {
    companion object {

        /**
         * This value is used only as the in-memory LruResourceCache limit, which Glide counts in
         * bytes, so 1048576 gives 1 MiB.
         */
        private const val DEFAULT_LRU_DISK_CACHE_SIZE = 1048576L
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setMemoryCache(LruResourceCache(DEFAULT_LRU_DISK_CACHE_SIZE))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.register(String::class.java, Picture::class.java, PictureTranscoder())
                .append(InputStream::class.java, String::class.java, StreamStringDecoder())
    }

    /**
     * Glide does not scan the manifest for modules, so this annotated module is the only
     * configuration.
     */
    override fun isManifestParsingEnabled(): Boolean = false
}
