/*
 * Supplies an email address to attach to logged events, or null when none is known.
 */
package app.analytics

interface EmailProvider {

    fun getEmail(): String?
}
