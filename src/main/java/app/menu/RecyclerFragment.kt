/*
 * Provides a base list screen that inflates the subclass's layout and attaches a RecyclerView with
 * a grid layout manager, pull-to-refresh and an optional item listener. A scroll listener calls
 * onNearEndReached when the list reaches its end, but skips the check while the refreshing flag is
 * set. Swipe-to-refresh and scrollToTopAndRefresh both lead to onReloadRequested. onDestroyView
 * clears the view references and the adapter.
 */
package app.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import actionbar.ActionBarSettings
import uk.co.valroro.cvgnation.R
import uk.co.valroro.view.DiscipleRecyclerView
import view.ItemListener

/**
 * Base fragment of a RecyclerView
 * */
open class RecyclerFragment : BaseFragment() {

    var recyclerView: DiscipleRecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var container: ViewGroup? = null

    /**
     * While true, the scroll listener skips its end-of-list check; setRefreshing or
     * setRefreshingValue turn it back off.
     */
    private var refreshing: Boolean = false
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Changes only the flag, unlike setRefreshing, which also updates touch interception and the
     * swipe spinner.
     */
    fun setRefreshingValue(value: Boolean) {
        refreshing = value
    }

    override fun onPause() {
        super.onPause()
        // Clears the recycler view's notified positions on pause; onResume then schedules a fresh
        // visible-items check.
        recyclerView?.clearNotifiedPositions()
    }

    override fun onResume() {
        super.onResume()
        recyclerView?.scheduleVisibleItemsCheck()
    }


    override fun createLayoutConfig(): ActionBarSettings? {
        val config = ActionBarSettings.createDefault(false)
        return config
    }

    protected open fun createLayoutManager(): LinearLayoutManager {
        // The column count comes from the wall_grid_columns integer resource. GridLayoutManager
        // extends LinearLayoutManager, so it also serves the scroll listener's position queries.
        return GridLayoutManager(activity, resources.getInteger(
            R.integer.wall_grid_columns))
    }

    private fun createScrollListener(layoutManager: LinearLayoutManager): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if (refreshing) {
                    // do not call near end until refresh complete
                    return
                }

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                // The end counts as reached when the first visible position plus the number of
                // laid-out children covers every item. For example, 40 + 10 >= 50 calls
                // onNearEndReached, while 30 + 10 < 50 calls onNearEndLeft.
                if (visibleItemCount + layoutManager.findFirstVisibleItemPosition() >= totalItemCount) {
                    onNearEndReached()
                } else {
                    onNearEndLeft()
                }
            }
        }
    }

    open fun onNearEndReached() {
    }

    fun onNearEndLeft() {
    }

    open fun onReloadRequested() {
    }

    open fun getRecyclerListener(): ItemListener? {
        return null
    }
    /**
     * Jumps to the first item and sets the refreshing state, which pauses the end-of-list checks,
     * before asking the subclass to reload.
     */
    fun scrollToTopAndRefresh() {
        recyclerView?.layoutManager?.scrollToPosition(0)
        setRefreshing(true)
        onReloadRequested()
    }

    fun isRefreshing(): Boolean {
        return refreshing
    }

    /**
     * While set, the recycler view intercepts touches and the swipe layout shows its spinner; the
     * flag also gates the scroll listener.
     */
    open fun setRefreshing(set: Boolean) {
        recyclerView?.interceptTouchEvent = set
        swipeRefreshLayout?.setRefreshing(set)
        refreshing = set
    }

    fun setupSwipeRefresh() {
            // A swipe goes straight to onReloadRequested; the refreshing flag is left unchanged
            // here.
            swipeRefreshLayout?.setOnRefreshListener {
                onReloadRequested()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {

        val resId = getLayoutResId()
        // attachToRoot is false because the fragment manager adds the returned view to the parent
        // itself.
        val view = inflater.inflate(resId, parent, false)

        val layoutManager = createLayoutManager()
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.setLayoutManager(layoutManager)

        val scrollListenerIsEnabled = isScrollListenerEnabled()

        if (scrollListenerIsEnabled) {
            recyclerView?.let { recyclerView ->
                val listener = createScrollListener(layoutManager)
                scrollListener = null
                recyclerView.addOnScrollListener(listener)
            }
        }

        container = view.findViewById(R.id.container)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        setupSwipeRefresh()

        val listener = getRecyclerListener()
        // The item listener is assigned only when the subclass supplies one, so a null result
        // leaves the view's existing listener in place.
        if (listener != null) {
            recyclerView?.listener = listener
        }

        return view
    }

    override fun onDestroyView() {

        recyclerView?.let { recyclerView ->
            scrollListener?.let {
                recyclerView.removeOnScrollListener(it)
            }
            // Detaching the adapter stops it from keeping a reference to the destroyed view
            // hierarchy.
            recyclerView.adapter = null
        }
        // Dropping the view references lets the fragment outlive its view; afterwards, calls such
        // as setRefreshing do nothing through their safe calls.
        swipeRefreshLayout = null
        scrollListener = null
        recyclerView = null

        super.onDestroyView()
    }

    fun isScrollListenerEnabled(): Boolean {
        return true
    }

    /**
     * Subclasses return the layout to inflate; its recycler_view, container and swipe_refresh ids
     * are looked up, and a missing one leaves its field null.
     */
    open fun getLayoutResId(): Int {
        return 0
    }
}
