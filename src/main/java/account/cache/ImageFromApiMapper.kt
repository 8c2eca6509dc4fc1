/*
 * Converts images between ImageFromApi and the cache form ImageFromApiMapping, and passes each
 * named version through ImageVersionMapper. Reading back is lenient: an image with no id becomes
 * null, and versions that cannot be used are dropped one by one rather than failing the whole
 * image.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

class ImageFromApiMapper(
    private val imageVersionMapper: ImageVersionMapper,
) {
    /**
     * Version names are kept unchanged as map keys, and only the values are converted.
     */
    fun toImageFromApiMapping(imageFromApi: ImageFromApi): ImageFromApiMapping =
        ImageFromApiMapping(
            id = imageFromApi.id,
            versions = ImageFromApiMapping.NestedVersions(
                imageFromApi.versions.versions.map { (key, version) ->
                    key to imageVersionMapper.toImageVersionMapping(version)
                }.toMap()
            )
        )

    /**
     * The id is evaluated first, so a missing id exits with null before any versions are read. A
     * missing versions wrapper or map yields an empty ImageVersions2 rather than null.
     */
    fun toImageFromApi(imageFromApiMapping: ImageFromApiMapping): ImageFromApi? {
        return ImageFromApi(
            id = imageFromApiMapping.id ?: return null,
            versions = ImageVersions2(
                imageFromApiMapping.versions?.versions
                    ?.mapNotNull { toVersionPair(it) }
                    ?.toMap().orEmpty()
            )
        )
    }

    // Entries with a missing key, missing value or incomplete version are skipped
    fun toVersionPair(entry: Map.Entry<String?, ImageVersionMapping?>): Pair<String, ImageVersion2>? {
        val key = entry.key ?: return null
        val value = entry.value ?: return null
        // toImageVersion returns null when any of the four text fields is missing, so for example
        // a version with no mimeType is left out of the map.
        val version = imageVersionMapper.toImageVersion(value) ?: return null
        return key to version
    }
}
