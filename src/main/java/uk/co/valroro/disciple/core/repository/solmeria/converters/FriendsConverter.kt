/*
 * Turns friend DTOs into Friend entities, building the avatar with convertImage and its versions
 * with convertImageVersion; a missing id discards the record, while other missing fields get
 * defaults.
 */
package uk.co.valroro.disciple.core.repository.solmeria.converters

import java.util.LinkedHashMap
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendAvatarDto
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendDto
import uk.co.valroro.disciple.core.service.solmeria.dto.FriendsImageVersionDto

object FriendsConverter {
    /**
     * Returns null when the DTO has no id, so callers must drop nulls; a missing display name
     * becomes an empty string, and a missing relationship is looked up as no_relation.
     */
    fun convertFriend(it: FriendDto) =
            if (it.id == null) null
            else Friend(
                    id = it.id.toString(),
                    displayName = it.displayName ?: "",
                    relationship = Relationship.getByName(it.relationship ?: "no_relation"),
                    acceptsFriendsRequests = it.acceptsFriendsRequests,
                    verified = it.verified,
                    avatar = convertImage(it.avatar),
                    friendsCount = it.friendsCount,
                    followersCount = it.followersCount,
                    followedUsersCount = it.followedUsersCount,
                    postsCount = it.postsCount
            )

    /**
     * Null when the avatar or its id is missing; versions are collected into a LinkedHashMap, so
     * ImageVersions2 keeps the iteration order of dto.versions.
     */
    fun convertImage(dto: FriendAvatarDto?) = if (dto?.id == null) null
    else ImageFromApi(
            dto.id.toString(),
            ImageVersions2(
                    dto.versions.map { convertImageVersion(it) }.toMap(LinkedHashMap())
            )
    )

    /**
     * Keeps the version key and fills each absent field with a default: an empty string for text,
     * 0 for width and height, so a null width gives 0.
     */
    fun convertImageVersion(entry: Map.Entry<String, FriendsImageVersionDto>) =
            Pair(
                    entry.key,
                    ImageVersion2(
                            baseUrl = entry.value.baseUrl ?: "",
                            thumbnailUrl = entry.value.thumbnailUrl ?: "",
                            extension = entry.value.extension ?: "",
                            mimeType = entry.value.mimeType ?: "",
                            width = entry.value.width ?: 0,
                            height = entry.value.height ?: 0
                    )
            )
}
