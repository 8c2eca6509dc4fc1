/*
 * A function object that, for a target height, picks one image version out of a set by delegating
 * to ImageLoader with the Application; the result may be null. AppModule hands it to the comments
 * repository.
 */
package app.di

import android.app.Application
import app.image.ImageLoader
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

internal class CommentImageMapper(
    private val application: Application
) : (ImageVersions2, Float) -> ImageVersion2? {

    override fun invoke(imageVersions2: ImageVersions2, height: Float): ImageVersion2? =
        imageVersion(imageVersions2, height)

    private fun imageVersion(imageVersions2: ImageVersions2, height: Float) =
        ImageLoader.selectVersionForHeight(
            application,
            imageVersions2,
            height
        )
}
