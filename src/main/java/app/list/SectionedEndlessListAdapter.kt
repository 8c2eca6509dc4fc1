/*
 * RecyclerView adapter for an EndlessList with leading header rows, item rows and an optional
 * footer, plus loader, empty and error rows by state. setList rebuilds entries as one null
 * placeholder per header followed by the items, so a row position equals its index in entries.
 * Header rows use their layout id as view type and item rows use getItemLayout; the constants
 * cover the rest. View states are kept per item id, or under HeaderKey for headers.
 */
package app.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

open class SectionedEndlessListAdapter<T : WithEntityId, VS>(
    val emptyLayout: Int = R.layout.empty_list_generic,
    val errorLayout: Int = R.layout.list_error,
    val loaderLayout: Int = R.layout.shimmer_item_gigsevent,
    val footerLayout: Int = 0,
    val headerLayouts: ArrayList<Int> = arrayListOf(),
    private val itemLayout: Int
) : RecyclerView.Adapter<BaseEndlessListViewHolder2<T, VS>>() {
    var endlessList: EndlessList<T> = EndlessList.NotReady(listOf())
        private set

    @SuppressLint("NotifyDataSetChanged")
    open fun setList(newList: EndlessList<T>) {
        endlessList = newList
        // Rebuilding keeps entries aligned with rows: index i below headerLayouts.size is a header
        // placeholder, and beyond that holds item i - headerLayouts.size.
        entries.clear()
        headerLayouts.forEach {
            entries.add(ItemWrapper(null))
        }
        endlessList.list.forEach { item ->
            entries.add(
                ItemWrapper(item)
            )
        }
        notifyDataSetChanged()
    }

    private val entries = arrayListOf<ItemWrapper<T>>()

    /**
     * Header placeholders exist before any setList, so with headers entries is never empty.
     */
    init {
        headerLayouts.forEach {
            entries.add(ItemWrapper(null))
        }
    }

    var placeholdersEnabled: Boolean = true

    val items: List<T>
        get() = endlessList.list

    /**
     * Valid only for item positions; header placeholders hold null, so the !! throws there.
     */
    fun getItemAt(position: Int): T {
        return entries[position].item!!
    }

    open fun isFooterEnabled(): Boolean {
        return true
    }

    open fun getItemLayout(position: Int): Int {
        return itemLayout
    }

    open fun inflateCustomItemLayout(context: Context, viewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(itemLayout, parent, false)
    }

    /**
     * The default throws, so any subclass whose list shows item rows has to override this.
     */
    open fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<T, VS> {
        throw NullPointerException()
    }

    open fun createLoaderViewHolder(view: View): BaseEndlessListViewHolder2<T, VS> {
        return BaseEndlessListViewHolder2(view)
    }

    open fun createFooterViewHolder(view: View): BaseEndlessListViewHolder2<T, VS> {
        return BaseEndlessListViewHolder2(view)
    }

    open fun createEmptyViewHolder(view: View): BaseEndlessListViewHolder2<T, VS> {
        return BaseEndlessListViewHolder2(view)
    }

    open fun createHeaderViewHolder(view: View, headerViewType: Int): BaseEndlessListViewHolder2<T, VS> {
        return BaseEndlessListViewHolder2(view)
    }

    open fun createErrorViewHolder(view: View): BaseEndlessListViewHolder2<T, VS> {
        return BaseEndlessListViewHolder2(view)
    }

    open fun shouldShowPlaceholders(): Boolean {
        return true
    }

    /**
     * A footer needs both the hook and a nonzero footerLayout; 0, the default, means none.
     */
    fun shouldShowFooter(): Boolean {
        return isFooterEnabled() && footerLayout != 0
    }

    fun isNotReady(): Boolean {
        return endlessList is EndlessList.NotReady
    }

    fun isLoading(): Boolean {
        return endlessList is EndlessList.Loading
    }

    /**
     * Returns the first matching entry's item, or null when nothing matches.
     */
    fun findItemById(id: String): T? {
        return entries.filter { it.id == id }.getOrNull(0)?.item
    }

    /**
     * Swaps each element with a matching id, keeping order, then republishes as Ready whatever the
     * previous state, so a Loading list loses its loader row.
     */
    fun replaceItem(item: T) {
        val newItems = arrayListOf<T>()
        endlessList.list.forEach {
            if (it.id == item.id) {
                newItems.add(item)
            } else {
                newItems.add(it)
            }
        }
        setList(EndlessList.Ready(newItems))
    }

    open fun getDefaultViewState(): VS? {
        return null
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder2<T, VS>, position: Int) {
        val viewType = getItemViewType(position)

        // Only item rows are skipped while entries is empty, which only happens without headers
        // and before any item is added.
        if (entries.isEmpty() && viewType !in listOf(ItemLoaderType, ListViewError, FooterType, EmptyListLayout)) {
            return
        }

        // Header layout ids are checked before the constants, and all header rows share the one
        // state under HeaderKey.
        if (headerLayouts.contains(viewType)) {
            holder.bindHeaderView(getViewState(HeaderKey))
        } else {
            when (viewType) {
                ItemLoaderType -> {
                    holder.bindLoaderView()
                }
                ListViewError -> {
                    holder.bindErrorView()
                }
                FooterType -> {
                    holder.bindFooterView()
                }
                EmptyListLayout -> {
                    holder.bindEmptyView()
                }
                else -> {
                    // Item state is keyed by item id, so it follows the item across setList calls
                    // and position changes.
                    val item = getItemAt(position)
                    holder.bindCustomView(item, getViewState(item.id))
                }
            }
        }
    }

    private val viewStates = linkedMapOf<String, VS>()

    /**
     * Creates a key's state on first request; while getDefaultViewState returns null, as by
     * default, nothing is stored and null comes back. Nothing here removes states.
     */
    fun getViewState(key: String): VS? {
        if (!viewStates.contains(key)) {
            val default = getDefaultViewState()
            if (default != null) {
                viewStates[key] = default
            }
        }
        return viewStates[key]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseEndlessListViewHolder2<T, VS> {
        // The view type is itself the header layout id, so it is inflated directly and its index
        // in headerLayouts is passed on.
        if (headerLayouts.contains(viewType)) {
            return createHeaderViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), headerLayouts.indexOf(viewType))
        }

        return when (viewType) {
            ItemLoaderType -> {
                createLoaderViewHolder(LayoutInflater.from(parent.context).inflate(loaderLayout, parent, false))
            }
            FooterType -> {
                createFooterViewHolder(LayoutInflater.from(parent.context).inflate(footerLayout, parent, false))
            }
            EmptyListLayout -> {
                createEmptyViewHolder(LayoutInflater.from(parent.context).inflate(emptyLayout, parent, false))
            }
            ListViewError -> {
                createErrorViewHolder(LayoutInflater.from(parent.context).inflate(errorLayout, parent, false))
            }
            else -> {
                // The default inflation ignores viewType and always uses itemLayout.
                val customView = inflateCustomItemLayout(parent.context, viewType, parent)
                createCustomViewHolder(customView, viewType)
            }
        }
    }

    /**
     * Example: a Ready list with 2 headers, 3 items and a footer has 5 entries, so 6 rows; with no
     * headers and no items the single row is the empty row.
     */
    override fun getItemCount(): Int {
        val itemCount = when {
            entries.isNotEmpty() && shouldShowFooter() -> entries.size + 1
            entries.isNotEmpty() -> entries.size
            else -> 1
        }

        // Loading adds one loader row after all entries, and NotReady needs both placeholder flags
        // for its ten rows.
        return when (endlessList) {
            is EndlessList.Loading -> 1 + entries.size
            is EndlessList.NotReady -> {
                if (placeholdersEnabled && shouldShowPlaceholders()) 10 else 0
            }
            is EndlessList.Error -> 1
            is EndlessList.Ready -> itemCount
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position < headerLayouts.size) {
            return headerLayouts[position]
        }

        return when {
            // Every non-header position of an empty Ready list is the empty row; with 2 headers
            // and a footer, position 2 is the empty row, not the footer.
            endlessList.list.isEmpty() && endlessList is EndlessList.Ready -> EmptyListLayout
            // The footer is the last row counted by getItemCount for a Ready list.
            endlessList is EndlessList.Ready && shouldShowFooter() && position == itemCount - 1 -> FooterType
            else -> {
                when (endlessList) {
                    is EndlessList.Loading -> if (position < entries.size) {
                        getItemLayout(position)
                    } else {
                        ItemLoaderType
                    }
                    is EndlessList.NotReady -> ItemLoaderType
                    is EndlessList.Error -> ListViewError
                    is EndlessList.Ready -> getItemLayout(position)
                }
            }
        }
    }

    /**
     * Fixed view types; header and item rows use layout ids instead, and header ids are matched
     * first.
     */
    companion object {
        const val EmptyListLayout = 1
        const val ListViewError = 2
        const val ItemLoaderType = 3
        const val FooterType = 5
        const val HeaderKey = "HEADER"
    }
}
