/*
 * Null-tolerant emptiness check, static when called from Java.
 */
package util

object StringUtils {

    /**
     * True for null and for a string of length 0.
     */
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.length == 0
}
