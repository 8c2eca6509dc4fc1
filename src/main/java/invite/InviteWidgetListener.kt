/*
 * Called by InviteWallWidgetViewModel.acceptInvite with the card's own view model.
 */
package invite

interface InviteWidgetListener {
    fun onInviteAccepted(inviteWallWidgetVM: InviteWallWidgetViewModel)
}
