/*
 * Holds one mailing list's id, name and changeable opt-out flag.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class MailingItem(val id: Int, val name: String, var optOut: Boolean)
