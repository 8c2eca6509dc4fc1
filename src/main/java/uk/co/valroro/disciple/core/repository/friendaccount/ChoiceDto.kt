package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName

/**
 * Choice Dto with an id and a label
 */
data class ChoiceDto(
        /**
         * The choice id
         */
        @SerializedName("id")
        val id: Int? = null,
        /**
         * The choice label
         */
        @SerializedName("label")
        val label: String? = null
)
