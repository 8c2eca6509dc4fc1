/*
 * Error mapper for reportLegalDocuments: the Throwable becomes Left through toEitherBasicError,
 * typed with LegalDocumentUpdateParamDto because the success side echoes the submitted param.
 */
package account.service

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.toEitherBasicError
import uk.co.valroro.disciple.core.service.account.dto.LegalDocumentUpdateParamDto

object ReportLegalDocumentsError : (Throwable) -> Either<BasicError, LegalDocumentUpdateParamDto> {
    override fun invoke(it: Throwable): Either<BasicError, LegalDocumentUpdateParamDto> =
        it.toEitherBasicError()
}
