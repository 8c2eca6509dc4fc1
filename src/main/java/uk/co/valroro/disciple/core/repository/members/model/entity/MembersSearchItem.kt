/*
 * Holds one search hit: the member, a title, and optional long and short subtitles.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

import uk.co.valroro.disciple.core.kernel.model.entity.Friend

data class MembersSearchItem(
        val friend: Friend,
        val title:String,
        val longSubtitle:String?,
        val shortSubtitle:String?)
