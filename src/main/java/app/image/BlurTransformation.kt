/*
 * Blurs a Glide-loaded bitmap with RenderScript's intrinsic blur and keys Glide's caches by id.
 * transform copies the source into a mutable ARGB_8888 bitmap. It runs the blur from an input
 * allocation into an output allocation of the same type, then copies the result back into that
 * copy. equals, hashCode and the disk cache key all depend only on id.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation(
        private val context: Context,
        private val id: String = ""
) : BitmapTransformation() {

    public override fun transform(pool: BitmapPool, bitmap: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A mutable ARGB_8888 copy is needed so the blurred pixels can be written back, and so the
        // pixel layout matches the four-byte U8_4 element.
        val outBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val rs = RenderScript.create(context)
        val input = Allocation.createFromBitmap(rs, outBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED)
        // The output shares the input's type, so copyTo fills the bitmap exactly.
        val output = Allocation.createTyped(rs, input.type)
        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        script.setInput(input)
        script.setRadius(5f)
        script.forEach(output)
        output.copyTo(outBitmap)
        rs.destroy()
        return outBitmap
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two instances with the same id are equal whatever their context, so Glide treats them as
        // the same transformation.
        if (javaClass != other?.javaClass) return false
        val that = other as BlurTransformation
        if (id != that.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * The disk cache key includes the transformation name and id, so blurred results are told apart by id on disk.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The transformation name and id are added to the disk cache key.
        messageDigest.update(("app.image.BlurTransformation" + id).toByteArray(Charsets.UTF_8))
    }
}
