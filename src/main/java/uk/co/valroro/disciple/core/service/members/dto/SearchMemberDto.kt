/*
 * Gson reads one member search result: three display strings keyed by snake_case JSON names, plus
 * a ParticipantDto under "user".
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

data class SearchMemberDto(
    @SerializedName("title") val title: String,
    @SerializedName("short_subtitle") val shortSubtitle: String,
    @SerializedName("long_subtitle") val longSubtitle: String,
    @SerializedName("user") val user: ParticipantDto
)
