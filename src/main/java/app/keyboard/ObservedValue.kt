/*
 * Keeps the latest value and calls the listener when a new value differs from it, never on the
 * first set.
 */
package app.keyboard

class ObservedValue<T> (private val listener: (T)-> Unit) {
    var value: T? = null
        private set
    fun  setValue (b: T) {
        value?.also {
            if (b != it) {
                listener(b)
            }
        }
        value = b
    }
}
