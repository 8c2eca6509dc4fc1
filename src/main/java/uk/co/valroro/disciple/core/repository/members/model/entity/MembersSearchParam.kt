/*
 * Wraps the list of filters sent with a members search.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

data class MembersSearchParam(val filters: List<FilterParam>)
