/*
 * Gson-mapped hashtag entry holding its text and an indices list, both nullable.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

data class HashtagDto(@field:JsonName("text")
                      val text: String? = null,
                      @field:JsonName("indices")
                      val indices: List<Int>? = null)
