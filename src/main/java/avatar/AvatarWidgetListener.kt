/*
 * Lets an avatar's owner hear taps, with the tapped avatar's state.
 */
package avatar

interface AvatarWidgetListener {
    fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel)
}
