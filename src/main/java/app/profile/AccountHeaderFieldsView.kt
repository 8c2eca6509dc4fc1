/*
 * Shows a profile's custom fields and social icons as one header block, fed by a
 * HeaderFieldsViewModel. bind attaches a single observer to the view model's LiveData. Each
 * emitted pair of lists goes through setFields, which toggles the surrounding labels and hands
 * fields and icons to two list adapters. The field list starts cut to three rows, and a toggle
 * button switches between that and the full list. Taps in either list call into whichever view
 * model is bound at that moment, so taps after unsubscribe do nothing.
 */
package app.profile

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import app.diffing.toAsyncDiffer
import app.image.ImageLoader
import app.image.ScaleType
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import app.lifecycle.ViewModelBinder

class AccountHeaderFieldsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), ViewModelBinder<HeaderFieldsViewModel> {

    private lateinit var infoLayout: View
    private lateinit var customFieldsAdapter: CustomFieldsAdapter
    private lateinit var socialIconsAdapter: SocialIconsAdapter
    private lateinit var aboutLabel: View
    private lateinit var socialIconsView: RecyclerView
    private lateinit var seeMore: ImageView
    private lateinit var customFieldsView: RecyclerView
    // While true, only the first three custom fields are shown
    private var expanded = true
    /**
     * Set by bind and cleared by unsubscribe. The adapter click lambdas read it at tap time rather
     * than capturing it.
     */
    override var vm: HeaderFieldsViewModel? = null

    init {
        id = R.id.custom_fields_widget
        // Must run before any setFields, because it assigns the lateinit views and adapters that
        // setFields uses.
        initViews()
        background = ColorDrawable(ColorRole.POST_BACKGROUND.colorInt(context))
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * One observer instance is kept so that unsubscribe removes exactly what bind added.
     */
    private val fieldsObserver = Observer<Pair<List<WidgetCustomField>, List<SocialIcon>>> {
        setFields(it)
    }

    private fun initViews() {
        inflate(context, R.layout.widget_account_header_fields, this)
        seeMore = findViewById<ImageView>(R.id.see_more)!!
        aboutLabel = findViewById<View>(R.id.about_label)!!
        infoLayout = findViewById<View>(R.id.info_layout)!!

        socialIconsView = findViewById<RecyclerView>(R.id.social_icons)!!
        // Auto-measuring lets the icon RecyclerView size itself to its content while icons flow
        // left-aligned.
        val flowLayoutManager = FlowLayoutManager().apply {
            setAutoMeasureEnabled(true)
            setAlignment(Alignment.LEFT)
        }
        socialIconsView.layoutManager = flowLayoutManager

        socialIconsAdapter = SocialIconsAdapter { item -> vm?.handleSocialIconClick(item.value) }
        socialIconsView.adapter = socialIconsAdapter

        customFieldsView = findViewById<RecyclerView>(R.id.custom_data_container)!!
        // Both callbacks go to every field row, and the row picks one per tap depending on whether
        // the field is a URL.
        customFieldsAdapter = CustomFieldsAdapter(
            onSocialClick = { item -> vm?.handleSocialIconClick(item.value) },
            onItemClick = { item -> vm?.handleFieldLink(item.name, item.value) }
        )
        customFieldsView.adapter = customFieldsAdapter
    }

    override fun bind(owner: LifecycleOwner, vm: HeaderFieldsViewModel) {
        // Detaching first means the one observer is never registered on two LiveData at once. It
        // also avoids LiveData rejecting the same observer re-added under a different owner.
        unsubscribe()
        this.vm = vm
        // Updates arrive only while the owner is at least started, and the observer is dropped
        // when the owner is destroyed.
        vm.fieldsLiveData.observe(owner, fieldsObserver)
    }

    override fun unsubscribe() {
        vm?.fieldsLiveData?.removeObserver(fieldsObserver)
        vm = null
    }

    /**
     * Arrow-down while the list is cut to three rows, arrow-up while all rows show.
     */
    private val seeMoreIcon: Int
        get() = if (expanded) R.drawable.ic_header_arrow_down else R.drawable.ic_header_arrow_up

    private fun setFields(fields: Pair<List<WidgetCustomField>, List<SocialIcon>>) {
        val (userFields, socialIcons) = fields
        // Hidden only when both lists are empty; a single social icon keeps the info area and
        // label visible.
        val hasInfo = !(userFields.isEmpty() && socialIcons.isEmpty())

        infoLayout.isVisible = hasInfo
        aboutLabel.isVisible = hasInfo

        setCustomFields(userFields)
        setSocialIcons(socialIcons)
    }

    private fun setCustomFields(customFields: List<WidgetCustomField>) {
        customFieldsView.isVisible = customFields.isNotEmpty()
        if (customFields.isEmpty()) return

        submitCustomFields(customFields)

        // The toggle shows only when rows can be hidden: with 3 fields it stays gone, with 4 it
        // appears.
        seeMore.isVisible = customFields.size > 3
        seeMore.setImageResource(seeMoreIcon)
        // Each call replaces the previous listener, so a toggle resubmits the latest list.
        // expanded is not reset, so a new list keeps the current cut or full state.
        seeMore.setOnClickListener {
            expanded = !expanded
            seeMore.setImageResource(seeMoreIcon)
            submitCustomFields(customFields)
        }
    }

    private fun submitCustomFields(customFields: List<WidgetCustomField>) {
        val items = when {
            // coerceAtMost keeps subList in range for short lists. 5 fields give subList(0, 3),
            // three rows; 2 fields give subList(0, 2), both rows.
            expanded -> customFields.subList(0, customFields.size.coerceAtMost(3))
            else -> customFields
        }
        // ListAdapter diffs the new list against the shown one, so a toggle only inserts or
        // removes the rows past the third.
        customFieldsAdapter.submitList(items)
    }

    private fun setSocialIcons(socialIcons: List<SocialIcon>) {
        socialIconsView.isVisible = socialIcons.isNotEmpty()
        // Unlike the fields, icons are submitted even when the list is empty, which clears any
        // icons shown before.
        socialIconsAdapter.submitList(socialIcons)
    }

    class SocialIconsAdapter(
        private val onItemClick: (SocialIcon) -> Unit
    ) : ListAdapter<SocialIcon, SocialIconsAdapter.SocialIconViewHolder>(
        SocialIcon.toAsyncDiffer()
    ) {

        class SocialIconViewHolder(itemView: View, private val onItemClick: (SocialIcon) -> Unit)
            : RecyclerView.ViewHolder(itemView) {

            /**
             * Null until the first bindItem; a tap before then is ignored.
             */
            var item: SocialIcon? = null
            private val imageView = itemView.findViewById<ImageView>(R.id.image_view)!!

            init {
                itemView.setOnClickListener {
                    item?.let { onItemClick(it) }
                }
            }

            fun bindItem(item: SocialIcon) {
                this.item = item
                ImageLoader.loadWithPlaceholder(item.url, imageView, ScaleType.PLAIN, 0)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialIconViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_social_icon, parent, false)
            return SocialIconViewHolder(view, onItemClick)
        }

        override fun onBindViewHolder(holder: SocialIconViewHolder, position: Int) {
            holder.bindItem(getItem(position))
        }
    }

    class CustomFieldsAdapter(
        private val onSocialClick: (WidgetCustomField) -> Unit,
        private val onItemClick: (WidgetCustomField) -> Unit
    ) : ListAdapter<WidgetCustomField, CustomFieldsAdapter.CustomFieldViewHolder>(
        WidgetCustomField.toAsyncDiffer()
    ) {

        override fun onBindViewHolder(holder: CustomFieldViewHolder, position: Int) {
            holder.bindItem(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomFieldViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.account_header_user_field, parent, false)
            return CustomFieldViewHolder(itemView, onSocialClick, onItemClick)
        }

        class CustomFieldViewHolder(
            itemView: View,
            private val onSocialClick: (WidgetCustomField) -> Unit,
            private val onItemClick: (WidgetCustomField) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {
            /**
             * Theme colours are read once, when the holder is created, not on every bind.
             */
            private val tintColor = ColorRole.POST_TINT.colorInt(itemView.context)
            private val textColor = ColorRole.POST_TEXT.colorInt(itemView.context)

            var item: WidgetCustomField? = null

            private val titleView = itemView.findViewById<TextView>(R.id.title)!!
            private val valueView = itemView.findViewById<TextView>(R.id.value)!!
            private val iconSearch = itemView.findViewById<View>(R.id.iconSearch)!!

            init {
                itemView.setOnClickListener {
                    item?.let {
                        // The view routes the social callback to handleSocialIconClick with only
                        // the value. Other fields go to handleFieldLink with both name and value.
                        if (it.isUrl) {
                            onSocialClick(it)
                        } else {
                            onItemClick(it)
                        }
                    }
                }
            }

            fun bindItem(item: WidgetCustomField) {
                this.item = item

                titleView.text = item.name
                valueView.text = buildValueText(item)

                // Set on every bind, so a recycled row never keeps the previous field's search
                // icon.
                iconSearch.isVisible = item.isSearchable
            }

            private fun buildValueText(field: WidgetCustomField): SpannableStringBuilder {
                val spanColor = when {
                    field.isUrl -> tintColor
                    else -> textColor
                }
                val colorSpan = ForegroundColorSpan(spanColor)
                val builder = SpannableStringBuilder()
                // The builder is new, so start is 0 and the colour span covers the whole pretty
                // string; URL values get the tint colour.
                val start = builder.length
                builder.append(field.prettyString)
                // INCLUSIVE_EXCLUSIVE extends the colour to text inserted at the start but not to
                // text appended at the end.
                builder.setSpan(colorSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                return builder
            }
        }
    }

    companion object
}
