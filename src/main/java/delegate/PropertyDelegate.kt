/*
 * Read-write delegate contract; the contravariant owner type lets an Any? delegate serve any
 * owner.
 */
package delegate

import kotlin.reflect.KProperty

interface PropertyDelegate<in T, V> {

    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)

    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
