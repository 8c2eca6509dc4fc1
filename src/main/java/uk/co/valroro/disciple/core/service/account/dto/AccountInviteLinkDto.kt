/*
 * Wraps a nullable invite link, so callers must handle a missing link.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class AccountInviteLinkDto(
    val invite_link: InviteLink?
)
