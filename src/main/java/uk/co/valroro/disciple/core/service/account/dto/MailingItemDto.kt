/*
 * One mailing list entry; optOut is a var, so it can change after construction.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class MailingItemDto(
    val id: Int,
    val name: String,
    var optOut : Boolean
)
