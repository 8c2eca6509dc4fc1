/*
 * Gives list items a common identity: only a string id is required.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

/**
 * An entity that lists and diffing tell apart by its id.
 */
interface WithEntityId {
    val id: String
}
