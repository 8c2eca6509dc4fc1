/*
 * Holds a nullable avatar id and a read-only map of image versions, keyed by string, that starts
 * as an empty Gson LinkedTreeMap.
 */
package uk.co.valroro.disciple.core.service.solmeria.dto

import com.google.gson.internal.LinkedTreeMap

class FriendAvatarDto {
    var id: Long? = null

    val versions: Map<String, FriendsImageVersionDto> = LinkedTreeMap()
}
