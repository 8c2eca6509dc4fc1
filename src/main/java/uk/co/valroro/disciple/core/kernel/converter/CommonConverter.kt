/*
 * Converts service-layer image DTOs into kernel image values, putting an empty string or zero in
 * place of each absent field. convertImage turns the DTO id into a string and passes the versions
 * map through covertImageVersions, which maps each surviving entry with the private map function.
 * convertImageVersion applies the same per-entry mapping to one non-null entry.
 */
package uk.co.valroro.disciple.core.kernel.converter

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.service.common.CommonImageVersionDto
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

object CommonConverter {

    /**
     * For example, a DTO with a null width and a null mimeType gives width 0 and mimeType "".
     */
    private fun map(dto: CommonImageVersionDto) =
        dto.let {
            ImageVersion2(
                baseUrl = it.baseUrl ?: "",
                thumbnailUrl = it.thumbnailUrl ?: "",
                extension = it.extension ?: "",
                mimeType = it.mimeType ?: "",
                width = it.width ?: 0,
                height = it.height ?: 0
            )
        }

    fun convertImage(it: CommonImageVersionsDto): ImageFromApi =
        it.let {
            ImageFromApi(
                id = it.id.toString(),
                versions = ImageVersions2(
                    versions = covertImageVersions(it.versions)
                )
            )
        }

    /**
     * The key is kept unchanged and paired with the converted value.
     */
    fun convertImageVersion(entry: Map.Entry<String, CommonImageVersionDto>): Pair<String, ImageVersion2> {
        return entry.key to
                entry.value.let {
                    map(it)
                }
    }

    // Entries with a null key or value are skipped; a null map gives an empty result.
    fun covertImageVersions(map: Map<out String?, CommonImageVersionDto?>?): Map<String, ImageVersion2> =
            (map ?: emptyMap()).mapNotNull {
                val key = it.key
                val value = it.value
                if (key != null && value != null) {
                    // The this. qualifier makes the call go to the private converter and not to
                    // the parameter that shares its name.
                    key to this.map(value)
                } else {
                    null
                }
            }.toMap()
}
