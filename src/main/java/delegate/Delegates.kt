/*
 * Factory giving each call a fresh non-null delegate.
 */
package delegate

object Delegates {

    fun <T : Any> notNull(): PropertyDelegate<Any?, T> =
        NotNullVar<T>()

}
