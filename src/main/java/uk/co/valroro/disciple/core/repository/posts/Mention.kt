/*
 * Pairs a mentioned user's numeric id with an optional indices array.
 */
package uk.co.valroro.disciple.core.repository.posts

data class Mention(var userId: Long, var indices: IntArray?)
