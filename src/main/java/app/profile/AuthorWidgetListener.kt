/*
 * Callbacks a profile author widget raises when the user taps one of its actions. Each has an
 * empty default body, so an implementer overrides only the actions it handles. Every callback
 * except onReportUser receives the AccountViewModel the tap came from; onReportUser receives a
 * ReportUserRequest instead.
 */
package app.profile

import uk.co.valroro.disciple.core.repository.friendaccount.ReportUserRequest

interface AuthorWidgetListener {
    fun onAcceptRequestClicked(authorWidgetVM: AccountViewModel) {}
    fun onAddFriendClicked(authorWidgetVM: AccountViewModel) {}
    fun onBlockClicked(authorWidgetVM: AccountViewModel) {}
    fun onCancelRequestClicked(authorWidgetVM: AccountViewModel) {}
    fun onFollowClicked(authorWidgetVM: AccountViewModel) {}
    fun onIgnoreMessagesClicked(authorWidgetVM: AccountViewModel) {}
    fun onIgnoreRequestClicked(authorWidgetVM: AccountViewModel) {}
    fun onProfileVerifiedClicked(authorWidgetVM: AccountViewModel) {}
    fun onReportUser(request: ReportUserRequest) {}
    fun onSendMessageClicked(authorWidgetVM: AccountViewModel) {}
    fun onSideInfoClicked(authorWidgetVM: AccountViewModel) {}
    fun onThreeDotsClicked(authorWidgetVM: AccountViewModel) {}
    fun onUnfollowClicked(authorWidgetVM: AccountViewModel) {}
}
