/*
 * Adapts a Kotlin function to an RxJava Consumer by forwarding each accepted value.
 */
package app.billing

import io.reactivex.functions.Consumer

internal class FunctionConsumer(val function: (Any?) -> Unit) :
    Consumer<Any?> {
  override fun accept(`object`: Any?) {
    function.invoke(`object`)
  }
}
