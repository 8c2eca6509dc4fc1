/*
 * Glide decoder that reads a whole InputStream into a String, ignoring width and height, and
 * yields the String resource type that PictureTranscoder transcodes from.
 */
package app.image

import com.amazonaws.util.IOUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import java.io.IOException
import java.io.InputStream

class StreamStringDecoder : ResourceDecoder<InputStream, String> {
    @Throws(IOException::class)
    override fun decode(
            source: InputStream,
            width: Int,
            height: Int,
            options: Options
    ): Resource<String> {
        return SimpleResource(IOUtils.toString(source))
    }

    override fun handles(
            source: InputStream,
            options: Options
    ): Boolean {
        // Accepts every stream, so it is used for any InputStream source it is registered for.
        return true
    }
}
