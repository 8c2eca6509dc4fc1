/*
 * Immutable pairing of an integer id with a label, compared by value.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class ChoiceDto(val id: Int, val label: String)
