package uk.co.valroro.disciple.core.repository.posts.model.value

import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post

/** An edited post as the server returned it: as a post, and as the wall shows it. */
data class UpdatePostResponse(val post: Post, val wallPost: WallPost)
