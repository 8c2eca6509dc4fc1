package uk.co.valroro.disciple.core.repository.posts.model.entity

/** The link of a post's image, and whether it may be shared. */
data class ImageLink(val url: String?, val shareable: Boolean)
