/*
 * Mirrors a HottestLatestViewModel in an inflated sort-filter widget. bind() detaches any earlier
 * view model, then observes its visibility pair and filter LiveData for the owner's lifecycle.
 * Each filter value sets the toggle's text and tag. A click reads that tag and asks the view model
 * for the other order, so the tag is the state shared by setState and onFilterClick.
 */
package app.wall3

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelBinder
import kotlin.properties.Delegates
import uk.co.valroro.cvgnation.R

/**
 * UI for the items sorting filter.
 */
class HottestLatestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<HottestLatestViewModel> {

  override var vm: HottestLatestViewModel? = null
  private var hottestLatest: TextView by Delegates.notNull()
  private var schedulePosts: View by Delegates.notNull()

  // Watch filter changes and update UI
  private val filterObserver = Observer<SortOrder> {
    setState(it)
  }

  // Watch visibility state and show / hide the filter and scheduled posts options
  private val visibilityObserver = Observer<Pair<Boolean, Boolean>> { (hasScheduledPosts, clickable) ->
    updateVisibility(hasScheduledPosts, clickable)
  }

  init {
    LayoutInflater.from(context).inflate(R.layout.widget_hottest_latest, this, true)
    // The tag starts as HOTTEST, so a click before any filter value arrives asks for LATEST.
    hottestLatest = findViewById<TextView>(R.id.hottest_latest_filter_hottest_btn)!!.apply {
      tag = SortOrder.HOTTEST
      setOnClickListener {
        this@HottestLatestView.onFilterClick(it)
      }
    }
    schedulePosts = findViewById<View>(R.id.schedule_posts)!!
    schedulePosts.setOnClickListener {
      vm?.openScheduledPosts()
    }
  }

  /**
   * Calling unsubscribe first removes the observers from any previously bound view model, so
   * rebinding never leaves two view models driving this view.
   */
  override fun bind(owner: LifecycleOwner, vm: HottestLatestViewModel) {
    unsubscribe()
    this.vm = vm
    vm.visibility.observe(owner, visibilityObserver)
    vm.filter.observe(owner, filterObserver)
  }

  override fun unsubscribe() {
    vm?.visibility?.removeObserver(visibilityObserver)
    vm?.filter?.removeObserver(filterObserver)
    vm = null
  }

  /**
   * Update UI elements visibility.
   */
  fun updateVisibility(hasScheduledPosts: Boolean, clickable: Boolean) {
    // GONE rather than INVISIBLE, so hidden options take no layout space.
    hottestLatest.visibility = if (clickable) View.VISIBLE else View.GONE
    schedulePosts.visibility = if (hasScheduledPosts) View.VISIBLE else View.GONE
  }

  /**
   * Update UI to given [sortState].
   */
  private fun setState(sortState: SortOrder) {
    hottestLatest.text = when (sortState) {
      SortOrder.HOTTEST -> context.getString(R.string.group_header_hottest)
      else -> context.getString(R.string.group_header_latest)
    }
    // Storing the order in the tag lets onFilterClick choose the opposite order; for example, tag
    // LATEST makes a click call showHottest.
    hottestLatest.tag = sortState
  }

  /**
   * Toggle filter state from current to succeeding one (i.e. Hottest -> Latest or Latest -> Hottest).
   */
  fun onFilterClick(view: View) {
    // Identity comparison works because enum constants are singletons; any other tag, including
    // null, falls through to showHottest.
    if (view.tag === SortOrder.HOTTEST) {
      vm?.showLatest()
    } else {
      vm?.showHottest()
    }
  }
}
