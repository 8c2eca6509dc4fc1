/*
 * Converts a single image version between ImageVersion2 and its cache form, copying all six
 * fields.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2

class ImageVersionMapper() {
    fun toImageVersionMapping(imageVersion2: ImageVersion2): ImageVersionMapping =
        ImageVersionMapping(
            baseUrl = imageVersion2.baseUrl,
            thumbnailUrl = imageVersion2.thumbnailUrl,
            extension = imageVersion2.extension,
            mimeType = imageVersion2.mimeType,
            width = imageVersion2.width,
            height = imageVersion2.height
        )

    /**
     * Returns null if baseUrl, thumbnailUrl, extension or mimeType is missing. A missing width or
     * height becomes 0, so a version with all four strings but no width still converts, with width
     * 0.
     */
    fun toImageVersion(imageVersionMapping: ImageVersionMapping): ImageVersion2? { return ImageVersion2(
        baseUrl = imageVersionMapping.baseUrl ?: return null,
        thumbnailUrl = imageVersionMapping.thumbnailUrl ?: return null,
        extension = imageVersionMapping.extension ?: return null,
        mimeType = imageVersionMapping.mimeType ?: return null,
        width = imageVersionMapping.width ?: 0,
        height = imageVersionMapping.height ?: 0
    ) }

}
