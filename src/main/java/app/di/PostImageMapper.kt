/*
 * Picks one image version for a target height by delegating to ImageLoader with the Application,
 * possibly yielding null. AppModule passes it to WallPostConverter; its code matches
 * CommentImageMapper.
 */
package app.di

import android.app.Application
import app.image.ImageLoader
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

internal class PostImageMapper(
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
