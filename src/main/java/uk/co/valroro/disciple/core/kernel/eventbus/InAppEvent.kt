/*
 * Defines the closed set of in-app events sent over the event bus, from signals that carry no data
 * to post, comment and member changes.
 */
package uk.co.valroro.disciple.core.kernel.eventbus

import uk.co.valroro.disciple.core.repository.comments.CommentV2

sealed class InAppEvent {
    object Unknown : InAppEvent()
    object Unauthenticated : InAppEvent()
    /**
     * This is a class and not an object, so each instance is distinct and instances compare by
     * identity.
     */
    class UpdateAccount : InAppEvent()
    data class NewPost(val postId: String, val groupKey: String) : InAppEvent() {
        /**
         * groupKey is non-null here, so a null argument never matches.
         */
        fun matchesGroup(groupKey: String?): Boolean {
            return this.groupKey == groupKey
        }
    }

    data class NewComment(val postId: String, val comment: CommentV2, val hasLazyAttachments: Boolean) : InAppEvent()
    data class DeletePost(val postId: String, val groupKey: String) : InAppEvent() {
        fun matchesGroup(groupKey: String?): Boolean {
            return this.groupKey == groupKey
        }
    }
    data class UpdateComment(
        val commentId: String,
        val comment: CommentV2
    ) : InAppEvent()
    data class CommentUploadProgress(val show: Boolean, val value: Int) : InAppEvent()
    data class MemberEvent(val type: MembersEventsType, val groupKey: String? = null, val userId: String? = null) : InAppEvent() {
        /**
         * Comparison uses ==, so an event with no groupKey matches a null argument.
         */
        fun matchesGroup(groupKey: String?): Boolean {
            return this.groupKey == groupKey
        }
    }
}
