/*
 * Its companion object serves as the DiffUtil callback for lists of these icons.
 */
package app.profile

import androidx.recyclerview.widget.DiffUtil

/**
 * One social-platform icon of the profile header: the icon's image url and the member's value for
 * that platform, which a tap opens.
 */
data class SocialIcon(
    val url: String,
    val value: String
) {

    companion object : DiffUtil.ItemCallback<SocialIcon>() {
        /**
         * Identity rests on value alone, so an icon whose url changes but whose value stays the
         * same is updated in place rather than replaced.
         */
        override fun areItemsTheSame(oldItem: SocialIcon, newItem: SocialIcon): Boolean {
            return oldItem.value == newItem.value
        }

        override fun areContentsTheSame(oldItem: SocialIcon, newItem: SocialIcon): Boolean {
            return oldItem == newItem
        }
    }
}
