package events

/**
 * Tells the screens that show the post [postId] that a vote on its poll went through, posted on
 * [EventBus].
 */
class PollVotedEvent(val postId: String)
