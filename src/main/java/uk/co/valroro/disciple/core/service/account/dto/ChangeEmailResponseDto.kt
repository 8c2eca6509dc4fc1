package uk.co.valroro.disciple.core.service.account.dto

import uk.co.valroro.disciple.core.service.settings.dto.ResponseEmailDto

/**
 * Wraps the email object returned after a change request.
 */
data class ChangeEmailResponseDto(val email: ResponseEmailDto)
