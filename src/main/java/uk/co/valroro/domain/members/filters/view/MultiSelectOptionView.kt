/*
 * Shows the chosen options as chips that wrap across lines, and lets the user pick more from a
 * popup list of option labels. Tapping the view, or the lone chip in single-select mode, opens a
 * PopupWindow backed by DropdownAdapter. A pick adds the matching FieldOption to selectedOptions,
 * fires onOptionSelectionChanged and pushes the label into chipAdapter. In multi-select mode,
 * tapping a chip removes it through SelectedChipAdapter and then drops the option with that label.
 * Options and chips are matched only by label string, and the popup shows nothing until setOptions
 * has supplied options.
 */
package uk.co.valroro.domain.members.filters.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import dimens.Dimens as DimensionUtils
import app.styling.appComponent
import app.styling.withAlphaFloat
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.service.members.dto.FieldOption
import view.hideKeyboard

class MultiSelectOptionView @JvmOverloads constructor(
    context : Context,
    attrs : AttributeSet? = null,
    defStyle : Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * The pool listed in the popup; setOptions replaces it wholesale and never touches the
     * selection.
     */
    private val options = mutableListOf<FieldOption>()
    /**
     * onOptionSelectionChanged receives this same mutable list rather than a copy, so a caller
     * that keeps the reference sees later changes.
     */
    private val selectedOptions = mutableListOf<FieldOption>()

    var onOptionSelectionChanged: (List<FieldOption>) -> Unit = {}

    /**
     * Each set builds a fresh, empty adapter, so the current chips vanish while selectedOptions
     * keeps its contents; calling setSelectedOptions afterwards redraws them. The initial value
     * does not run this setter, so init creates the first adapter itself.
     */
    var multiselectable = true
        set(value) {
            field = value

            val adapter = createAdapter(multiselectable = value)
            previewList.adapter = adapter
            chipAdapter = adapter
        }

    private val previewList : RecyclerView
    /**
     * Assigned in init and replaced by the multiselectable setter; every selection change writes
     * labels here.
     */
    private var chipAdapter : ListAdapter<String, RecyclerView.ViewHolder>

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_multiselect_dropdown, this, true)

        // Keeps the field at least 40dp tall even when there are no chips.
        minHeight = DimensionUtils.dpToPx(context, 40).toInt()
        backgroundTintList = ColorStateList.valueOf(
            ColorRole.POST_DETAIL.colorInt(context)
                .withAlphaFloat(0.2f)
        )
        background = ContextCompat.getDrawable(context, R.drawable.input_field_background)

        previewList = this.findViewById(R.id.dropDownPreview)!!

        // Chips flow left to right and wrap onto new lines; auto-measure lets the list size itself
        // to its content.
        val layoutManager = FlowLayoutManager().apply {
            isAutoMeasureEnabled = true
            setAlignment(Alignment.LEFT)
        }
        previewList.layoutManager = layoutManager

        val adapter = createAdapter(multiselectable)
        previewList.adapter = adapter
        chipAdapter = adapter

        isClickable = true
        isFocusable = true
        setOnClickListener {
            showOptionsPopup()
        }
    }

    /**
     * Copies currentList before adding, because ListAdapter diffs the submitted list against the
     * one it already holds.
     */
    private fun appendLabel(chipAdapter : ListAdapter<String, RecyclerView.ViewHolder>, label : String) {
        val list = chipAdapter.currentList.toMutableList().apply {
            add(label)
        }
        chipAdapter.submitList(list)
    }

    fun clearSelection() {
        this.selectedOptions.clear()
        this.chipAdapter.submitList(emptyList())
    }

    /**
     * The casts are unchecked because each adapter has its own holder type; both hold String
     * items, so the erased type matches at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createAdapter(multiselectable : Boolean) : ListAdapter<String, RecyclerView.ViewHolder> =
        if (multiselectable) {
            // Runs only after the chip adapter has committed its shortened list, then removes the
            // first option whose label matches the tapped chip.
            SelectedChipAdapter(onItemClick = { label ->
                val removedItem = this.selectedOptions.firstOrNull { option -> option.label == label }
                if (removedItem != null) {
                    selectedOptions.remove(removedItem)
                    onOptionSelectionChanged(selectedOptions)
                }
            }) as ListAdapter<String, RecyclerView.ViewHolder>
        } else {
            // A single chip that reopens the options popup when tapped
            DropdownAdapter(
                layoutResId = R.layout.view_single_select_dropdown_chip,
                onItemClick = { showOptionsPopup() }
            ) as ListAdapter<String, RecyclerView.ViewHolder>
        }

    /**
     * Does nothing when no options are set. Otherwise it builds a new popup on every call, as wide
     * as this view and 200dp tall. Being focusable, the popup takes input, and a touch outside it
     * dismisses it.
     */
    fun showOptionsPopup() {
        if (options.isEmpty()) return
        hideKeyboard()

        val recyclerView = RecyclerView(context)
        val popup = PopupWindow(context)

        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.width = this.width
        popup.height = DimensionUtils.dpToPx(context, 200).toInt()
        popup.contentView = recyclerView

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Tapping a label that is already selected does nothing and leaves the popup open.
        // Multi-select with A chosen, tapping B gives [A, B] to the callback, adds a B chip and
        // dismisses. Single-select with A chosen, tapping B clears the selection, reports [B] and
        // replaces the chips with just B.
        val adapter = DropdownAdapter(R.layout.item_filter_dropdown) { label ->
            val selectedLabel = selectedOptions.firstOrNull { option -> label == option.label }
            if (selectedLabel == null) {
                if (!multiselectable) {
                    selectedOptions.clear()
                }
                val selectedOption = options.firstOrNull { option -> label == option.label }
                if (selectedOption != null) {
                    selectedOptions.add(selectedOption)
                    onOptionSelectionChanged(selectedOptions)
                }
                if (multiselectable) {
                    appendLabel(chipAdapter, label)
                } else {
                    chipAdapter.submitList(listOf(label))
                }
                popup.dismiss()
            }
        }
        // Rows are built from the labels as they stand when the popup opens.
        adapter.submitList(options.map {option -> option.label})
        recyclerView.adapter = adapter

        // The background drawable is looked up by name through appComponent.
        popup.setBackgroundDrawable(context.appComponent.getDrawable("filters_dropdown_background"))
        popup.showAsDropDown(this)
    }

    fun setOptions(options : List<FieldOption>) {
        this.options.clear()
        this.options.addAll(options)
    }

    /**
     * Replaces both the selection and the chips without firing onOptionSelectionChanged.
     */
    fun setSelectedOptions(options : List<FieldOption>) {
        this.selectedOptions.clear()
        this.selectedOptions.addAll(options)
        this.chipAdapter.submitList(selectedOptions.map { it.label })
    }

    class SelectedChipAdapter(
        private val onItemClick : (String) -> Unit
    ) : ListAdapter<String, SelectedChipAdapter.ChipViewHolder>(StringItemCallback) {
        override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : ChipViewHolder {
            val inflater = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_multiselect_dropdown_chip, parent, false)
            // NO_POSITION means the holder is no longer bound to a position, so the tap is
            // ignored. The outer callback runs in submitList's commit callback, after the diff is
            // applied.
            return ChipViewHolder(inflater,  onItemClick = { position ->
                if (position == RecyclerView.NO_POSITION) return@ChipViewHolder
                val toBeRemoved = getItem(position)
                val list = currentList.toMutableList().apply {
                    removeAt(position)
                }
                submitList(list) {
                    onItemClick(toBeRemoved)
                }
            })
        }

        override fun onBindViewHolder(holder : SelectedChipAdapter.ChipViewHolder, position : Int) {
            holder.bindLabel(getItem(position))
        }

        class ChipViewHolder(
            itemView : View,
            onItemClick : (Int) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * Throws at creation if the chip layout has no R.id.label view.
             */
            private val label = itemView.findViewById<TextView>(R.id.label)!!

            init {
                itemView.setOnClickListener { onItemClicked(onItemClick, this) }
            }

            fun bindLabel(label : String) {
                this.label.text = label
            }

            companion object {
                /**
                 * Reads bindingAdapterPosition at tap time rather than bind time, so the index
                 * stays correct after earlier chips are removed.
                 */
                private fun onItemClicked(
                    onItemClick : (Int) -> Unit,
                    holder : ChipViewHolder
                ) = onItemClick(holder.bindingAdapterPosition)
            }
        }
    }

    /**
     * Serves both as the popup rows and as the single-select chip; the caller picks the row
     * layout.
     */
    class DropdownAdapter(
        private val layoutResId: Int,
        private val onItemClick : ((String) -> Unit)?,
    ) : ListAdapter<String, DropdownAdapter.DropdownViewHolder>(StringItemCallback) {
        override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : DropdownViewHolder {
            val inflater = LayoutInflater.from(parent.context)
                .inflate(layoutResId, parent, false)
            return DropdownViewHolder(inflater, onItemClick)
        }

        override fun onBindViewHolder(
            holder : DropdownViewHolder,
            position : Int
        ) {
            holder.bindText(getItem(position))
        }

        class DropdownViewHolder(
            itemView : View,
            onItemClick : ((String) -> Unit)?,
        ) : RecyclerView.ViewHolder(itemView) {
            private val label : TextView = itemView.findViewById(R.id.label)!!
            /**
             * Stays null until bindText runs, so a tap on an unbound row does nothing.
             */
            private var currentText : String? = null

            init {
                // A null callback clears any click listener, so those rows ignore taps.
                if (onItemClick == null) {
                    itemView.setOnClickListener(null)
                } else {
                    itemView.setOnClickListener { onItemClicked(this, onItemClick) }
                }
            }

            fun bindText(text : String) {
                this.currentText = text
                this.label.text = text
            }

            companion object {
                private fun onItemClicked(
                    holder : DropdownViewHolder,
                    onItemClick : (String) -> Unit
                ) = holder.currentText?.let(onItemClick)
            }
        }
    }

    /**
     * Equal strings count as the same item, so duplicate labels are treated as one item when lists
     * are diffed.
     */
    object StringItemCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem : String, newItem : String) = oldItem == newItem

        override fun areContentsTheSame(oldItem : String, newItem : String) = oldItem == newItem

    }


}
