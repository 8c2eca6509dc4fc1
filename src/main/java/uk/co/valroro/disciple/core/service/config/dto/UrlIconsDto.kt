/*
 * Groups one UrlIconDto, with its original, 2x and 3x strings, for each of seven social platforms;
 * none of them is nullable.
 */
package uk.co.valroro.disciple.core.service.config.dto

@Suppress("PROPERTY_NAME", "PropertyName")
data class UrlIconsDto(
        val facebook: UrlIconDto,
        val instagram: UrlIconDto,
        val soundcloud: UrlIconDto,
        val spotify: UrlIconDto,
        val linkedin: UrlIconDto,
        val twitter: UrlIconDto,
        val reddit: UrlIconDto
)
