/*
 * Declares push registration: three strings go in, and one stream of Either comes out, holding a
 * BasicError or an untyped success.
 */
package uk.co.valroro.disciple.core.repository.gcm

import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface GcmRepository {
    fun registerForPush(registrationId: String,
                        distribution: String,
                        token: String): Observable<Either<BasicError, Any>>
}
