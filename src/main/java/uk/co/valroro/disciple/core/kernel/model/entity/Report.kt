package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * A report the user filed against a post or a comment, as the backend recorded it.
 */
data class Report(
    val id: Int,
    val authorId: Int,
    val reportableType: String,
    val reportableId: Int,
    val reason: String
)
