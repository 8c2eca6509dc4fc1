/*
 * A page of wall posts with the next page's token, which may be null.
 */
package uk.co.valroro.disciple.core.repository.posts

data class PostsResponseV2(
    val posts: List<WallPost>,
    val nextPage: String?
)
