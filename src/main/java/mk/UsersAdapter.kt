/*
 * Lists arrive through submitList and are diffed with UserDiffCallback. Each row is inflated from
 * item_mention_user, and its holder shows the avatar through ImageLoader and the display name,
 * with a click reporting the bound Friend.
 */
package mk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

/**
 * The users offered for an @mention: avatar and display name; a click on a row passes its user.
 */
class UsersAdapter(private val onUserClick: (Friend) -> Unit) :
    ListAdapter<Friend, UsersAdapter.UserViewHolder>(UserDiffCallback) {

    object UserDiffCallback : DiffUtil.ItemCallback<Friend>() {
        /**
         * Rows are matched by user id, so a renamed user or a new avatar refreshes the same row
         * instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: Friend, newItem: Friend) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Friend, newItem: Friend) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UserViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_mention_user, parent, false))

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: ImageView = itemView.findViewById(R.id.mention_user_avatar)!!
        private val nameView: TextView = itemView.findViewById(R.id.mention_user_name)!!

        fun bind(user: Friend) {
            // Unlike the group strip, this passes no placeholder.
            ImageLoader.loadApiImage(user.avatar, avatarView)
            nameView.text = user.displayName
            // The listener is reset on every bind, so a recycled row reports the user it now
            // shows.
            itemView.setOnClickListener { onUserClick(user) }
        }
    }
}
