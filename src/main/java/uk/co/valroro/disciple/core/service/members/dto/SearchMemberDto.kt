package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * All four fields are non-null strings or objects, with no defaults.
 */
data class SearchMemberDto(
    @c_2("title") val title: String,
    @c_2("short_subtitle") val shortSubtitle: String,
    @c_2("long_subtitle") val longSubtitle: String,
    @c_2("user") val user: ParticipantDto
)
