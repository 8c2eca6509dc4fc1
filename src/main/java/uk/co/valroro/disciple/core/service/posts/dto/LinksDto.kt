/*
 * Holds an optional ImageLinkDto that Gson reads from the JSON key image.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

data class LinksDto(@field:JsonName("image")
                    val image: ImageLinkDto? = null)
