/*
 * Wraps a list of mailing items, each with an id, name and opt-out flag.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class MailingResponseDto(
    val mailingLists: List<MailingItemDto>
)
