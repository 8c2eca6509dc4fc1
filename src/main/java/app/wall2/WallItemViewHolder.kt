/*
 * Binds one members row as either a user, with an avatar and name, or a see-all tile showing a
 * count. bind branches on the MemberItem subtype and sets the badge image and content layout
 * visibility in both branches, because a recycled holder may last have shown the other kind. Every
 * avatar tap is routed to the shared MembersClickListener. The avatar widget is only bound when a
 * lifecycle owner was supplied.
 */
package app.wall2

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.cvgnation.R.id.members_item_avatar as avatarWidgetId
import uk.co.valroro.cvgnation.R.id.members_item_badge as badgeImageId
import uk.co.valroro.cvgnation.R.id.members_item_content as contentLayoutId
import uk.co.valroro.cvgnation.R.id.members_item_name as memberNameId
import uk.co.valroro.cvgnation.R.id.verified_content_image as placeholderImageId
import app.styling.appComponent
import avatar.AvatarWidgetListener
import avatar.AvatarWidgetViewModel
import app.image.ImageLoader.AvatarPlaceholder.POST
import app.util.TextStyler
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.layout.DLinearLayout
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.widgets.avatar.AvatarWidget

class WallItemViewHolder(val view: View,
                         private val lifecycleOwner: LifecycleOwner?,
                         val clickListener: MembersClickListener)
    : RecyclerView.ViewHolder(view) {

    /**
     * Looked up once per holder from the app component and applied to the name text on every bind.
     */
    var wallDetailStyle = view.context.appComponent.colorFor("wall_detail")

    fun bind(item: MemberItem) {
        if (item is MemberItem.UserItem) {
            val avatarWidgetListener = object : AvatarWidgetListener {
                override fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel) {
                    clickListener.onMemberAvatarClicked(avatarWidgetVm)
                }
            }
            // A new view model is made on each bind, carrying the user's id, avatar and badge
            // data; POST picks the post avatar placeholder.
            val avatarWidgetVm = AvatarWidgetViewModel(avatarWidgetListener)
            avatarWidgetVm.bind(
                item.userId,
                item.avatar,
                item.badgeName,
                item.badgeSvgUrl,
                false,
                POST
            )

            // With a null lifecycle owner, the avatar widget is not bound here at all.
            lifecycleOwner?.also {
                view.findViewById<AvatarWidget>(avatarWidgetId)!!.bind(it, avatarWidgetVm)
            }
            TextStyler.applyTextColor(view.findViewById<DTextView>(memberNameId)!!, wallDetailStyle)
            view.findViewById<DTextView>(memberNameId)!!.text = item.name
            view.findViewById<DImageView>(badgeImageId)!!.visibility = View.GONE
            view.findViewById<DLinearLayout>(contentLayoutId)!!.visibility = View.VISIBLE
        } else if (item is MemberItem.SeeAllItem) {
            // Reuses the avatar click callback but ignores the view model it receives, reporting
            // the item's groupKey and type instead.
            val seeAllListener = object : AvatarWidgetListener {
                override fun onAvatarClick(avatarWidgetVm: AvatarWidgetViewModel) {
                    clickListener.onSeeAllClicked(item.groupKey, item.type)
                }
            }
            TextStyler.applyTextColor(view.findViewById<DTextView>(memberNameId)!!, wallDetailStyle)

            view.findViewById<DImageView>(badgeImageId)!!.visibility = View.VISIBLE
            // The see-all branch hides the content layout; user rows show it again.
            view.findViewById<DLinearLayout>(contentLayoutId)!!.visibility = View.GONE

            val avatarWidget = view.findViewById<AvatarWidget>(avatarWidgetId)!!
            val placeholderImage = avatarWidget.findViewById<ImageView>(placeholderImageId)!!
            // Puts the post-text background drawable from the app component into the placeholder
            // image inside the avatar widget.
            placeholderImage.setImageDrawable(view.context.appComponent.drawableFor("avatar_placeholder_post_text_background"))

            // The count is formatted into the n_more string as text, e.g. a count of 12 is passed
            // as "12".
            view.findViewById<DTextView>(memberNameId)!!.text = view.context.getString(
                R.string.n_more, item.count.toString())

            // This view model gets no avatar data, only the listener, so a tap on the tile reaches
            // onSeeAllClicked.
            val viewModel = AvatarWidgetViewModel(seeAllListener)
            lifecycleOwner?.also {
                view.findViewById<AvatarWidget>(avatarWidgetId)!!
                        .bind(it, viewModel)
            }
        }
    }
}
