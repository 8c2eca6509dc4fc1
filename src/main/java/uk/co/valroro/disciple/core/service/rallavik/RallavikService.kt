package uk.co.valroro.disciple.core.service.rallavik

import fe.o_2

import rh.t_2

import tg.e0_2

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Each call yields an Either whose left side carries a BasicError, so failures arrive as values
 * rather than thrown exceptions.
 */
interface RallavikService {

    fun getLinkPreview(url: String): o_2<Either<BasicError, t_2<e0_2>>>

}
