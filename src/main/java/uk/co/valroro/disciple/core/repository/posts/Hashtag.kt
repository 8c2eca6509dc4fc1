/*
 * Pairs a hashtag's text with an optional indices array.
 */
package uk.co.valroro.disciple.core.repository.posts

data class Hashtag(var text: String, var indices: IntArray?)
