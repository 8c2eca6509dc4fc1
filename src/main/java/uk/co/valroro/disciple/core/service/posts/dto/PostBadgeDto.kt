/*
 * Pairs a post id string with its Badge list; neither may be null.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.kernel.model.value.Badge

data class PostBadgeDto(val postId: String,
                        val badges: List<Badge>)
