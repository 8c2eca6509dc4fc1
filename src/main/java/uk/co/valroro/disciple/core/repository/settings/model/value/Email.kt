/*
 * Wraps one address string, so data class equality compares that string.
 */
package uk.co.valroro.disciple.core.repository.settings.model.value

data class Email(val email: String)
