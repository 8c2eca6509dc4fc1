/*
 * Maps a parsed activities response to NotificationActivity values, skipping null entries and
 * activities without an id.
 */
package uk.co.valroro.disciple.core.repository.activities

/**
 * @see [uk.co.valroro.disciple.core.repository.activities.ActivitiesResponseDto] for
 * server response fields.
 */
class ActivitiesConverter() {

    fun convertActivitiesResponse(dto: ActivitiesResponseDto): List<NotificationActivity> {
        val activities: List<ActivitiesResponseDto.ActivityDto> = dto.activities.orEmpty().filterNotNull()
        return activities.mapNotNull(this::convertActivity)
    }

    /**
     * Returns null for a missing id so mapNotNull drops it; a missing seen becomes false, a
     * missing action or imageUrl becomes an empty string, and other fields stay null.
     */
    private fun convertActivity(dto: ActivitiesResponseDto.ActivityDto): NotificationActivity? {
        val id = dto.id
        return if (id != null) {
            return NotificationActivity(
                    id = id,
                    seen = dto.seen ?: false,
                    text = dto.text,
                    happenedAt = dto.happenedAt,
                    action = dto.action ?: "",
                    actionV2 = dto.actionV2,
                    imageUrl = dto.imageUrl ?: ""
            )
        } else null
    }
}
