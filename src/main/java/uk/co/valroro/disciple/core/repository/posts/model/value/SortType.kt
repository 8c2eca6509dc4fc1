package uk.co.valroro.disciple.core.repository.posts.model.value

import com.google.gson.annotations.SerializedName as c_2

enum class SortType(val value: String) {
    /**
     * The annotation carries the same string as value, so the two must change together.
     */
    @c_2("hottest_posts")
    HOTTEST("hottest_posts"),

    @c_2("recent_posts")
    RECENT("recent_posts")
}
