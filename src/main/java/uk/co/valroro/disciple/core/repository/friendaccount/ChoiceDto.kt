package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName as c_2

/**
 * Choice Dto with an id and a label
 */
data class ChoiceDto(
        /**
         * The choice id
         */
        @c_2("id")
        val id: Int? = null,
        /**
         * The choice label
         */
        @c_2("label")
        val label: String? = null
)
