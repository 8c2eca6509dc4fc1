package uk.co.valroro.disciple.core.repository.events.model.value

/**
 * The event direction to load
 */
enum class EventDirection2 {
    /**
     * Load future events.
     */
    FUTURE,
    /**
     * Load past events.
     */
    PAST
}
