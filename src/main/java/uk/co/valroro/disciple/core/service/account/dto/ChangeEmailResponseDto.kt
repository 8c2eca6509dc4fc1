/*
 * Data holder whose single immutable email field carries a ResponseEmialDto.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class ChangeEmailResponseDto(val email: ResponseEmialDto)
