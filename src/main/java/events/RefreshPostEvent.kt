package events

import uk.co.valroro.disciple.core.repository.posts.WallPost

/**
 * Asks the screens that show [post] to load it again, posted on [EventBus] after the post changed.
 */
class RefreshPostEvent(val post: WallPost)
