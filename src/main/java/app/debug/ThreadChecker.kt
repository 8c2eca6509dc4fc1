/*
 * Holds a global flag, false until enable() sets it; nothing here clears it.
 */
package app.debug

object ThreadChecker {
    @JvmField
    var enabled = false

    @JvmField
    val CLASS_NAME = ThreadChecker::class.java.canonicalName

    @JvmStatic
    fun enable() {
        enabled = true
    }
}
