/*
 * Pairs a search field name with a value of any type, possibly null.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

data class FieldParam(
        val name: String,
        val value: Any?)
