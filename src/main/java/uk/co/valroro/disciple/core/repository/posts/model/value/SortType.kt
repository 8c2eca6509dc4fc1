/*
 * Sort orders whose Gson name and value field hold the same string for each constant.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

import com.google.gson.annotations.SerializedName

enum class SortType(val value: String) {
    @SerializedName("hottest_posts")
    HOTTEST("hottest_posts"),

    @SerializedName("recent_posts")
    RECENT("recent_posts")
}
