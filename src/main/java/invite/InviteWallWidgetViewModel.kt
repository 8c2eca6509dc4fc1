/*
 * acceptInvite passes this view model itself to the listener, and does nothing when there is no
 * listener. The default id is fixed, so every card built with the defaults shares it.
 */
package invite

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * The invite card of a wall: it asks the member to invite friends, and tells [inviteWidgetListener]
 * when they take it up.
 */
class InviteWallWidgetViewModel(
    override val id: String = "INVITE_WALL",
    private val inviteWidgetListener: InviteWidgetListener? = null
) : WithEntityId {

    fun acceptInvite() {
        inviteWidgetListener?.onInviteAccepted(this)
    }
}
