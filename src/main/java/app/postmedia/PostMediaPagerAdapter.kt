/*
 * Pager adapter that shows one MediaItemView per media item. updateItems stores items by position,
 * instantiateItem creates, styles and binds a view for a page, and destroyItem releases it.
 * pageViews tracks only the pages currently instantiated, while itemsByPosition holds every item
 * and sets the page count. A page is bound only if a lifecycle owner is already set, and taps on
 * its image reach the listener as the page position.
 */
package app.postmedia

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import app.imageview.ItemClickListener
import app.styling.appComponent
import app.styling.withAlpha
import so.MediaItem
import so.MediaItemView
import uk.co.valroro.cvgnation.R

class PostMediaPagerAdapter(private val context: Context) : PagerAdapter() {

  private val pageViews = mutableMapOf<Int, MediaItemView>()
  private val itemsByPosition = mutableMapOf<Int, MediaItem>()
  private var listener: ItemClickListener? = null
  private var lifecycleOwner: LifecycleOwner? = null

  override fun getCount(): Int {
    return itemsByPosition.size
  }

  override fun isViewFromObject(view: View, obj: Any) = view === obj

  /**
   * Returning POSITION_NONE makes the pager destroy and re-create every page on each data change,
   * so replaced items never keep stale views.
   */
  override fun getItemPosition(`object`: Any) = POSITION_NONE

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    val view = obj as MediaItemView
    view.release()
    view.unsubscribe()
    pageViews.remove(position)
    container.removeView(view)
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val itemView = MediaItemView(container.context)
    pageViews[position] = itemView
    pageViews[position]?.findViewById<ImageView>(R.id.widget_media_image)?.setOnClickListener {
      notifyImageClicked(position, it)
    }
    pageViews[position]?.setBackgroundColor(
        container.appComponent().colorFor("post_detail").withAlpha(0.2f)
    )
    val item = itemsByPosition[position]
    if (item != null && lifecycleOwner != null) {
      itemView.bind(lifecycleOwner!!, item)
    }
    container.addView(
        itemView,
        ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    )
    return itemView
  }

  /**
   * Releases the live views but keeps their pageViews entries; the pager removes those later
   * through destroyItem.
   */
  fun clearItems() {
    pageViews.values.forEach {
      it.release()
      it.unsubscribe()
    }
    itemsByPosition.clear()
  }

  /**
   * Compares only non-null data values: stored [a, b] against new [a, b] just rebinds the existing
   * page views, while new [a, c] clears and refills the items, and the return value reports which
   * happened.
   */
  fun updateItems(data: List<MediaItem>): Boolean {
    val itemsData = data.mapNotNull { it.data.value }
    val storedData = itemsByPosition.mapNotNull { it.value.data.value }
    val dataChanged = itemsData != storedData
    if (dataChanged) {
      clearItems()
      data.forEachIndexed { index, mediaItem ->
        itemsByPosition[index] = mediaItem
      }
    } else {
      data.indices.forEach {pos ->
        if (lifecycleOwner != null) {
          pageViews[pos]?.bind(lifecycleOwner!!, data[pos])
        }
      }
    }
    return dataChanged
  }

  fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
    this.lifecycleOwner = lifecycleOwner
  }

  fun setListener(listener: ItemClickListener?) {
    this.listener = listener
  }

  private fun notifyImageClicked(adapterPosition: Int, view: View) {
    listener?.onItemClick(adapterPosition)
  }
}
