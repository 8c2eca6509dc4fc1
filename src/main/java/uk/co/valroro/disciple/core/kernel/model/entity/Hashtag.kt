/*
 * Holds a hashtag's text together with an optional array of indices.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

data class Hashtag(
        var text: String,
        var indices: IntArray?
)
