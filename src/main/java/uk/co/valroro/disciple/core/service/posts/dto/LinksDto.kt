package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * Only "image" is mapped; a missing image leaves this null rather than an empty ImageLinkDto.
 */
data class LinksDto(@field:SerializedName("image")
                    val image: ImageLinkDto? = null)
