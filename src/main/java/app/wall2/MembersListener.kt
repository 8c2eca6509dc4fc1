/*
 * Adds an open-members event to the avatar click callbacks.
 */
package app.wall2

import avatar.AvatarWidgetListener

interface MembersListener : AvatarWidgetListener {
    fun onMembersEvent(data: OpenMembersData)
}
