/*
 * A report filed against some reportable item, with zero or empty-string defaults for every field.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class ReportDto(
        val id: Int = 0,
        val authorId: Int = 0,
        val reportableType: String = "",
        val reportableId: Int = 0,
        val reason: String = ""
)
