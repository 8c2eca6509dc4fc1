/*
 * Shows a post's header element inside a page, either as an image with a bottom caption or as
 * centred text, plus an arrow or lock icon. bind must run first, because clicks and updatePosition
 * act only on the element it stores. A tap on a locked header that is its page's only element
 * opens the paywall for all subscription plans; any other tap goes to the pager listener.
 * updatePosition runs when a fling lands on this header and repeats that paywall check with the
 * page's current element count.
 */
package app.feed.immersive

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.SubscriptionPlan
import paywall.PaywallNavigation
import app.styling.withAlpha
import app.image.ImageLoader
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import androidx.core.widget.TextViewCompat

class PostHeaderHolder(
    itemView: View,
    private val actions: PaywallNavigation?,
    private val pager: ImmersiveListener?,
    private val onActionDone: (() -> Unit)?,
) : RecyclerView.ViewHolder(itemView) {

    private val bottomArrowIcon = itemView.findViewById<ImageView>(R.id.bottom_arrow_icon)!!
    private val imagePlay = itemView.findViewById<View>(R.id.imagePlay)!!
    private val itemBottomContainer = itemView.findViewById<View>(R.id.item_bottom_container)!!
    private val textBottom = itemView.findViewById<TextView>(R.id.textBottom)!!
    private val textCenter = itemView.findViewById<TextView>(R.id.textCenter)!!
    private val imageLoader = itemView.findViewById<View>(R.id.imageLoader)!!
    private val image = itemView.findViewById<ImageView>(R.id.image)!!

    /**
     * Null until bind, and clicks and updatePosition do nothing while it is null.
     */
    private var element: PostElementHeader? = null

    // Number of elements in the page this header belongs to
    private var currentPosition = 0

    /**
     * True when this header is the last element of its page; this hides the arrow and, in text
     * mode, the bottom container.
     */
    private var isLast = true

    init {
        // A locked single-element header opens the paywall; every other tap reports to the pager
        // listener, if one was given.
        itemView.setOnClickListener { element?.let { if(shouldOpenAction(it)) showOptions() else pager?.onHeaderClicked() } }
        textBottom.applyTextStyle()
        textCenter.applyTextStyle()
    }

    private fun TextView.applyTextStyle() {
        // Sizes text uniformly between 2 and 35 in steps of 2, in the unit given by the last
        // argument, so long headers shrink to fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 2, 35, 2, 1)
    }

    fun bind(postElementHeader: PostElementHeader, position: Int, total: Int) {
        // The total goes into currentPosition, which shouldOpenAction compares against 1.
        currentPosition = total
        element = postElementHeader
        // With total 3, position 2 is last and position 1 is not; with total 1, position 0 is
        // last.
        isLast = position >= total - 1
        imagePlay.visibility = if (postElementHeader.isVideo) View.VISIBLE else View.GONE
        when(val image = postElementHeader.headerImage) {
            null -> bindText(postElementHeader)
            else -> bindImage(postElementHeader, image)
        }

        // Runs after isLast is set, because the arrow's visibility depends on it.
        bindArrow(postElementHeader)
    }

    fun updatePosition(total: Int) {
        currentPosition = total
        element?.also {
            if (shouldOpenAction(it)) {
                showOptions()
            }
        }
    }

    private fun bindArrow(item: PostElementHeader) {
        if (item.isAllowed) {
            // Allowed posts show an arrow except on the last element, while locked posts always
            // show a lock, even on the last element.
            bottomArrowIcon.visibility = if (isLast) View.GONE else View.VISIBLE
            bottomArrowIcon.setImageResource(R.drawable.icon_arrow)
        } else {
            bottomArrowIcon.visibility = View.VISIBLE
            bottomArrowIcon.setImageResource(R.drawable.icon_lock)
        }
    }

    private fun bindImage(item: PostElementHeader, image: ImageFromApi) {
        textCenter.visibility = View.GONE
        textBottom.visibility = View.VISIBLE
        textBottom.text = item.headerText
        itemBottomContainer.visibility = View.VISIBLE
        // Only a non-empty caption gets the post-background colour at alpha 0.8 behind it.
        if (!item.headerText.isNullOrEmpty()) {
            val background = ColorRole.POST_BACKGROUND.colorInt(itemView.context).withAlpha(0.8f)
            itemBottomContainer.setBackgroundColor(background)
        }
        AccountInfo.loadImage(this.image, image, imageLoader)
    }

    private fun bindText(item: PostElementHeader) {

        textCenter.visibility = View.VISIBLE
        textCenter.text = item.headerText
        // Clearing the image view keeps a recycled holder from showing the previous post's
        // picture.
        ImageLoader.clear(image)
        image.setImageDrawable(null)
        itemBottomContainer.visibility = View.GONE
        // When more elements follow, the bottom container stays visible but transparent and its
        // caption stays hidden.
        if (!isLast) {
            textBottom.visibility = View.GONE
            itemBottomContainer.visibility = View.VISIBLE
            itemBottomContainer.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    // A locked post that consists of this header alone opens the paywall
    private fun shouldOpenAction(item: PostElementHeader) = currentPosition == 1 && !item.isAllowed

    private fun showOptions() {
        // The paywall is offered the set of names of all SubscriptionPlan.all() entries; without
        // actions, nothing opens.
        actions?.launch(
            emptyList<SubscriptionPlan>().plus(SubscriptionPlan.all()).map { it.name }.toSet(),
        ) { result ->
            if (result is PaywallNavigation.Result.Success) {
                // onActionDone runs only on a successful paywall result, and other results are
                // ignored.
                onActionDone?.invoke()
            }
        }
    }
}
