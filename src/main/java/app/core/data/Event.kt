/*
 * Wraps a value that contentIfNotHandled returns only the first time; every later read gets null.
 */
package app.core.data

import java.util.concurrent.atomic.AtomicBoolean

data class SingleUseEvent<T>(val content: T) {

  private val handled = AtomicBoolean(false)

  val contentIfNotHandled: T?
    get() {
      return if (handled.get()) {
        null
      } else {
        handled.set(true)
        content
      }
    }
}
