/*
 * Image link with a nullable URL and a shareable flag defaulting to false.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class ImageLinkDto(val url: String? = null,
                        val shareable: Boolean = false)
