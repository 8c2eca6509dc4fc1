/*
 * Maps the raw startup DTO to the app model, putting a neutral value in place of each missing
 * field.
 */
package uk.co.valroro.disciple.core.repository.startup

import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponseDto

/**
 * Absent keys take StartupResponse's defaults: zero counts, empty collections and false flags.
 */
class StartupConverter {

    /**
     * Only updatesChannel is copied with no fallback, so it may stay null in the model, while
     * every other field always gets a value.
     */
    fun convert(dto: StartupResponseDto): StartupResponse =
        StartupResponse(
            unreadPostCounts = dto.unreadPostCounts.orEmpty(),
            ownedProducts = dto.ownedProducts.orEmpty(),
            updatesChannel = dto.updatesChannel,
            canStream = dto.canStream ?: false,
            isArtist = dto.isArtist ?: false,
            friendRequestsCount = dto.friendRequestsCount ?: 0,
            newActivitiesTotalCount = dto.newActivitiesTotalCount ?: 0,
            unreadMessagesCount = dto.unreadMessagesCount ?: 0
        )
}
