/*
 * Turns the image-versions DTO into the kernel's ImageFromApi by handing the whole conversion to
 * CommonConverter.
 */
package uk.co.valroro.disciple.core.service.common

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

class CommonImageVersionsMapper {
    fun map(dto: CommonImageVersionsDto): ImageFromApi {
        return CommonConverter.convertImage(dto)
    }
}
