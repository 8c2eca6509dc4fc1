/*
 * Property delegate that keeps a value assigned later and refuses reads until the first
 * assignment.
 */
package delegate

import kotlin.reflect.KProperty

class NotNullVar<T : Any> : PropertyDelegate<Any?, T> {

    private var value: T? = null

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A read before any setValue throws, naming the property.
        return value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
    }

}
