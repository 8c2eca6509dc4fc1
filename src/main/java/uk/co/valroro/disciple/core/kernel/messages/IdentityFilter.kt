/*
 * A function object that returns its argument unchanged, null included.
 */
package uk.co.valroro.disciple.core.kernel.messages

internal object IdentityFilter : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = value
}
