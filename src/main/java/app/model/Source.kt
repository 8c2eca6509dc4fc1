/*
 * Sealed set of source shapes. Only Deferred holds a mutable value, which can be set after it is
 * built.
 */
package app.model

sealed class Source {

  class Single(val value: String? = null) : Source()

  class Named(val name: String) : Source()

  class Deferred(var value: String? = null) : Source()

  class Pair(val first: String? = null, val second: String? = null) : Source()
}
