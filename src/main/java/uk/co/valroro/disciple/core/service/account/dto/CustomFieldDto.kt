/*
 * Describes one custom field: id, titles, value type, visibility flags and its choices. Only
 * searchable has no default, so every constructor call must pass it.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class CustomFieldDto(val id: Int,
                          val title: String,
                          val shortTitle: String?,
                          val valueType: String,
                          val mandatory: Boolean = false,
                          val showOnOnboarding: Boolean = false,
                          val `public`: Boolean = true,
                          val searchable: Boolean,
                          val choices: List<ChoiceDto> = emptyList())
