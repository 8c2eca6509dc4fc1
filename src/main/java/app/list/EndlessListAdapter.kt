/*
 * RecyclerView adapter that shows an EndlessList as item rows plus state rows: loader
 * placeholders, one empty row or one error row. setList stores the source list, and applyFilter
 * derives filteredList from it in the same state. Row count, view types and binding all read only
 * filteredList. Every holder is built by reflection from a layout id and holder class, then passed
 * through onViewHolderCreated.
 */
package app.list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

/**
 * Each layout pair is a layout resource id with the holder class to build for it; customItemType's
 * result indexes customLayouts and is 0 for every item by default.
 */
open class EndlessListAdapter<T : WithEntityId>(
    private val emptyLayout: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>> =
        Pair(R.layout.empty_list_generic, EmptyListViewHolder::class),
    private val errorLayout: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>> =
        Pair(R.layout.list_error, ErrorViewHolder::class),
    private val loaderLayout: Pair<Int, KClass<out BaseEndlessListViewHolder<*>>> =
        Pair(R.layout.list_item_loader, ListViewHolder::class),
    val customLayouts: List<Pair<Int, KClass<out BaseEndlessListViewHolder<*>>>>,
    val customItemType: (position: Int, item: T) -> Int = { _, _ -> 0 },
    private val listener: (T, Int) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<BaseEndlessListViewHolder<*>>() {
    // Read only while the list is NotReady: true shows ten loader rows and false shows none.
    open var isPlaceholderEnabled: Boolean = true

    // Unfiltered source list; it starts as an empty NotReady list, like filteredList, so
    // placeholders show until setList is called.
    private var list: EndlessList<T> = EndlessList.NotReady(listOf())
    var filteredList: EndlessList<T> = EndlessList.NotReady(listOf())
        private set

    private var filter: (T) -> Boolean = { true }

    @SuppressLint("NotifyDataSetChanged")
    fun applyFilter() {
        val list = list.list.filter {
            filter.invoke(it)
        }
        // Rewraps the filtered items in the source's state, so a Loading list stays Loading and an
        // Error keeps its error.
        filteredList = when (this@EndlessListAdapter.list) {
            is EndlessList.Error -> EndlessList.Error(list, (this@EndlessListAdapter.list as EndlessList.Error).error)
            is EndlessList.NotReady -> EndlessList.NotReady(list)
            is EndlessList.Loading -> EndlessList.Loading(list)
            is EndlessList.Ready -> EndlessList.Ready(list)
        }
        // A full refresh is used because the count and every row's type can change; a filter that
        // empties a Ready list turns all rows into one empty row.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        // Rows past the items are loader or empty rows, and in Error state the single row is the
        // error row; only the error row gets the error bound.
        if (position < filteredList.list.size && filteredList !is EndlessList.Error) {
            (holder as BaseEndlessListViewHolder<T>).bind(filteredList.list[position])
        } else if (filteredList is EndlessList.Error) {
            // The holder is checked rather than cast, so an errorLayout class that is not an
            // ErrorViewHolder is left unbound.
            if (holder is ErrorViewHolder<*>) {
                holder.showError((filteredList as EndlessList.Error).error)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseEndlessListViewHolder<*> {
        return when (viewType) {
            ErrorViewType -> createViewHolder(parent, errorLayout.first, errorLayout.second)
            EmptyViewType -> createViewHolder(parent, emptyLayout.first, emptyLayout.second)
            LoaderViewType -> createViewHolder(parent, loaderLayout.first, loaderLayout.second)
            else -> {
                // Custom types start at 4, so customItemType returning 1 gives type 5 and
                // customLayouts[1]; a value with no matching index throws
                // IndexOutOfBoundsException.
                createViewHolder(
                    parent,
                    customLayouts[viewType - CustomItemBaseViewType].first,
                    customLayouts[viewType - CustomItemBaseViewType].second
                )
            }
        }
    }

    // Re-running the filter also notifies the RecyclerView, so callers need no extra notify.
    open fun setList(newList: EndlessList<T>) {
        list = newList
        applyFilter()
    }

    // Runs on every holder this adapter creates, state rows included.
    open fun onViewHolderCreated(newViewHolder: BaseEndlessListViewHolder<T>) = newViewHolder

    // View holder classes are expected to declare a (View, listener) constructor
    fun createViewHolder(
        group: ViewGroup,
        layoutId: Int,
        kClass: KClass<out BaseEndlessListViewHolder<*>>
    ) =
        onViewHolderCreated(
            kClass.java
                .getConstructor(View::class.java, Function2::class.java)
                .newInstance(LayoutInflater.from(group.context).inflate(layoutId, group, false), listener) as BaseEndlessListViewHolder<T>
        )

    // Example: Loading with 2 items gives 5 rows, items at 0–1 and loaders at 2–4; Loading with
    // none gives 10 loaders, Ready with none one empty row, and Error 1 row even when it holds
    // items.
    override fun getItemCount(): Int {
        return when (filteredList) {
            is EndlessList.Loading -> {
                if ((filteredList as EndlessList.Loading<T>).list.isEmpty()) {
                    10
                } else {
                    // extra rows for the loader placeholders after the loaded items
                    filteredList.list.size + 3
                }
            }
            is EndlessList.NotReady -> {
                if (isPlaceholderEnabled) {
                    10
                } else {
                    0
                }
            }
            is EndlessList.Error -> 1
            is EndlessList.Ready -> {
                if ((filteredList as EndlessList.Ready<T>).list.isEmpty()) {
                    1
                } else {
                    filteredList.list.size
                }
            }
        }
    }

    // Must agree with getItemCount row for row: Loading positions past the items are loaders, and
    // an empty Ready list yields only the empty type.
    override fun getItemViewType(position: Int): Int {
        return when (filteredList) {
            is EndlessList.Loading -> {
                if (position < (filteredList as EndlessList.Loading<T>).list.size) {
                    CustomItemBaseViewType + customItemType.invoke(
                        position,
                        filteredList.list[position]
                    )
                } else {
                    LoaderViewType
                }
            }
            is EndlessList.Error -> ErrorViewType
            is EndlessList.Ready -> {
                if ((filteredList as EndlessList.Ready<T>).list.isEmpty()) {
                    EmptyViewType
                } else {
                    CustomItemBaseViewType + customItemType.invoke(
                        position,
                        filteredList.list[position]
                    )
                }
            }
            is EndlessList.NotReady -> LoaderViewType
        }
    }

    // Types 1–3 are the fixed state rows that onCreateViewHolder maps to emptyLayout, errorLayout
    // and loaderLayout.
    companion object {
        private const val EmptyViewType = 1
        private const val ErrorViewType = 2
        private const val LoaderViewType = 3
        // custom item types are offset by this value and index into customLayouts
        private const val CustomItemBaseViewType = 4
    }
}
