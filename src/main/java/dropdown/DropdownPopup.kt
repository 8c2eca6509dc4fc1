/*
 * Shows a list of items in a popup beside an anchor view and reports which one the user taps. show
 * builds the content through PopupFactory, which inflates a layout holding a RecyclerView and
 * fills it through ItemAdapter. Each ItemHolder passes a tap to the lambda in show, which
 * dismisses the stored popup and then calls the listener from setOnItemSelected, read at tap time.
 */
package dropdown

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.res.ids.ResourceIdsSet
import app.res.ids.ResourceIds as ViewIds
import app.theme.ColorRole
import androidx.core.graphics.ColorUtils

class DropdownPopup(
    private val anchor: View,
    private val items: List<Item>
) {
    data class Item(
        val id: String,
        val value: CharSequence
    ) {
        /**
         * Diff rules for ListAdapter: rows with the same id are the same entry, and a row is
         * unchanged only when id and value both match, so a new value under an old id is redrawn
         * in place.
         */
        companion object ItemDiffCallback : DiffUtil.ItemCallback<Item>() {
            override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }

    private var popupWindow: PopupWindow? = null

    private var onItemSelected: ((Item) -> Unit)? = null

    fun setOnItemSelected(listener: (Item) -> Unit) {
        onItemSelected = listener
    }

    @SuppressLint("InflateParams", "RestrictedApi")
    fun show() {
        val context = anchor.context

        // The popupWindow field is read when a row is tapped, after show has assigned it below, so
        // the tap closes the window built by this call before passing the item on.
        val view = PopupFactory.createView(context, items) { item ->
            popupWindow?.dismiss()

            onItemSelected?.invoke(item)
        }

        // Unspecified specs give the view its natural content size, and that measured width
        // becomes the popup's fixed width.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val dropdownWidth = view.measuredWidth
        val popupWindow = PopupWindow(view, dropdownWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.elevation = 20f

        // The x offset is added to the anchor's left edge, so shifting by minus the popup's own
        // width ends the popup at that edge, e.g. a 200px popup starts 200px further left.
        popupWindow.showAsDropDown(anchor, -dropdownWidth, 0)

        this.popupWindow = popupWindow
    }

    companion object PopupFactory {
        fun createView(
            context: Context,
            items: List<Item>,
            onSelect: (Item) -> Unit
        ): View {
            val view = View.inflate(context, ResourceIdsSet.dropdownLayout, null)

            val list = view.findViewById<RecyclerView>(ViewIds.list)!!
            val adapter = ItemAdapter(onSelect)
            list.adapter = adapter
            adapter.submitList(items)

            return view
        }
    }

    class ItemAdapter(
        private val onItemSelected: ((Item) -> Unit)?
    ) : ListAdapter<Item, ItemHolder>(Item.ItemDiffCallback) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(parent.context).inflate(ResourceIdsSet.dropdownItemLayout, parent, false)
            return ItemHolder(view, onItemSelected)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(getItem(position))
        }
    }

    class ItemHolder(view: View, private val onItemClick: ((Item) -> Unit)?) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById<TextView>(ViewIds.title)!!

        /**
         * Null until bind runs, so a tap on an unbound row calls nothing.
         */
        private var item: Item? = null

        init {
            applyRippleTint()

            itemView.setOnClickListener {
                item?.let { onItemClick?.invoke(it) }
            }
        }

        fun bind(item: Item) {
            this.item = item
            titleView.text = item.value
        }

        private fun applyRippleTint() {
            // Only a RippleDrawable foreground is recoloured, once per holder, so rebinding leaves
            // the tint unchanged.
            val ripple = itemView.foreground as? RippleDrawable
            if (ripple == null) {
                return
            }

            val baseColor = ColorRole.POST_TINT.colorInt(itemView.context)
            // Alpha 51 of 255 gives the theme colour at 20% opacity.
            val rippleColor = ColorUtils.setAlphaComponent(baseColor, 51)

            ripple.setColor(ColorStateList.valueOf(rippleColor))
        }

        companion object ItemHolderCompanion
    }
}
