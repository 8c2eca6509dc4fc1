/*
 * Wraps a list of CustomFieldDto entries, which defaults to empty.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class CustomUserFieldsDto(val customUserFields: List<CustomFieldDto> = emptyList())
