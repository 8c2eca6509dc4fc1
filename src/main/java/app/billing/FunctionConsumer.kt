package app.billing

import io.reactivex.functions.Consumer as f_2

/**
 * Bridges a Kotlin function to the consumer interface, passing nulls through unchanged.
 */
internal class FunctionConsumer(val function: (Any?) -> Unit) :
    f_2<Any?> {
  override fun accept(`object`: Any?) {
    function.invoke(`object`)
  }
}
