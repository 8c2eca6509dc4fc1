/*
 * Maps Giphy service DTOs onto repository models: a search result becomes a list of GifResult,
 * each with an optional url set of three optional images.
 */
package uk.co.valroro.disciple.core.repository.giphy

import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.disciple.core.repository.giphy.model.GiphyImage
import uk.co.valroro.disciple.core.repository.giphy.model.GiphyUrlSet
import uk.co.valroro.disciple.core.service.giphy.dto.GifResultDto
import uk.co.valroro.disciple.core.service.giphy.dto.GiphyImageDto
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto
import uk.co.valroro.disciple.core.service.giphy.dto.GiphyUrlSetDto

object GiphyConverter {

    /**
     * A null DTO gives null; otherwise every field is copied unchanged, including webp and mp4.
     */
    fun convertImage(dto: GiphyImageDto?): GiphyImage? {
        if (dto == null) return null
        with(dto) {
            return GiphyImage(url, width, height, size, webp, mp4)
        }
    }

    /**
     * One GifResult per entry of dto.data, in the same order.
     */
    fun convertResponse(dto: GiphySearchResultDto) = dto.data.map { convertResult(it) }

    /**
     * A missing images set yields a GifResult whose set is null rather than failing.
     */
    fun convertResult(dto: GifResultDto) = GifResult(
            dto.id,
            dto.url,
            convertSet(dto.images)
    )

    /**
     * Each of the three renditions is converted on its own, so a missing one stays null without
     * dropping the others.
     */
    fun convertSet(dto: GiphyUrlSetDto?): GiphyUrlSet? {
        return if (dto == null) null
        else GiphyUrlSet(
                convertImage(dto.original),
                convertImage(dto.fixed_height_downsampled),
                convertImage(dto.fixed_height_small_still)
        )
    }
}
