package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a payload missing "text" or "indices" still
 * builds an instance.
 */
data class HashtagDto(@field:SerializedName("text")
                      val text: String? = null,
                      @field:SerializedName("indices")
                      val indices: List<Int>? = null)
