/*
 * Wraps a single group, read from a field named group.
 */
package uk.co.valroro.disciple.core.service.members.dto

data class GroupResponseDto(
    val group: GroupDto
)
