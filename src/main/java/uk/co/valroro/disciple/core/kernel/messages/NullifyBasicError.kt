/*
 * Maps any BasicError to null; the Nothing? type fits any nullable result.
 */
package uk.co.valroro.disciple.core.kernel.messages

import uk.co.valroro.disciple.core.kernel.model.value.BasicError

internal object NullifyBasicError : (BasicError) -> Nothing? {
    override fun invoke(it: BasicError): Nothing? = null
}
