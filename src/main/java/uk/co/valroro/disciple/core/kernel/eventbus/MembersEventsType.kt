/*
 * Lists the kinds of membership change a MemberEvent can report.
 */
package uk.co.valroro.disciple.core.kernel.eventbus

enum class MembersEventsType {
    JOIN,
    LEAVE,
    CANCEL,
    ACCEPT,
    DECLINE
}
