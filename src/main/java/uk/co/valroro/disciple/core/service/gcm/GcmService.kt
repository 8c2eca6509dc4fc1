package uk.co.valroro.disciple.core.service.gcm

import fe.o_2

import rh.t_2

import tg.e0_2

import uh.a_2

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

interface GcmService {
    /**
     * Failures come back as BasicError on the left side of Either.
     */
    fun registerForPush(@a_2 dto: RegisterForPushDto): o_2<Either<BasicError, t_2<e0_2>>>
}
