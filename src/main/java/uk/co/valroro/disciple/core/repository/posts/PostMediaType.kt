/*
 * Lists the three media kinds a PostMedia can carry.
 */
package uk.co.valroro.disciple.core.repository.posts

enum class PostMediaType {
    IMAGE, GIF, VIDEO
}
