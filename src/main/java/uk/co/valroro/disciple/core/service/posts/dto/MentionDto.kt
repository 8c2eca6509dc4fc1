/*
 * Gson-mapped mention: a user id read from key user_id plus an indices list, both nullable.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import com.google.gson.annotations.SerializedName as JsonName

data class MentionDto(@field:JsonName("user_id")
                      val userId: Long? = null,
                      @field:JsonName("indices")
                      val indices: List<Int>? = null)
