/*
 * Plain data holder for an action button's id, optional texts, URL and secret flag.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

data class ActionButton(
    val id: Int,
    val text: String?,
    val url: String?,
    val secret: Boolean,
    val productName: String?
)
