package app.wall3

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import injection.ServiceLocator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.widgets.wall.group.HasScheduledPosts

/**
 * View model to manage wall items sort order ui states.
 */
class HottestLatestViewModel(
    override val id: String = "WALL_HOTTEST_LATEST",
    private val application: Application,
    private val listener: HottestLatestListener? = null,
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
) : WithEntityId {

  // Sort order state that defaults to HOTTEST
  val filter: MutableLiveData<SortOrder> = MutableLiveData()

  // Second value of [visibility]; shows or hides the filter toggle
  val scheduledPostsAvailable = MutableLiveData<Boolean>()

  // Result of the scheduled posts check; each value re-maps [scheduledPostsAvailable]
  private val scheduledPostsTrigger = MutableLiveData<Boolean>()

  // Aggregate view model state to emit pair(scheduled posts check result, filter toggle visible)
  val visibility: LiveData<Pair<Boolean, Boolean>> = scheduledPostsTrigger.switchMap {
    // Each new trigger value rebuilds the mapping, so every scheduledPostsAvailable value is
    // paired with the latest check result. Nothing is emitted until both sources hold a value.
    scheduledPostsAvailable.map(ScheduledFlagMapper(it)::apply)
  }

  init {
    // Default to hottest
    filter.value = SortOrder.HOTTEST
    // Every instance starts a scheduled posts check as soon as it is constructed.
    loadScheduledPosts()
  }

  fun showLatest() {
    setFilter(SortOrder.LATEST)
  }

  fun showHottest() {
    setFilter(SortOrder.HOTTEST)
  }

  /**
   * Instruct parent to launch scheduled posts UI.
   */
  fun openScheduledPosts() {
    listener?.onSchedulePostsClick()
  }

  /**
   * Update sort order state with given [filter] if state changes then notify listener.
   */
  fun setFilter(filter: SortOrder) {
    // Skipping equal values keeps repeated clicks from notifying the listener.
    if (this.filter.value != filter) {
      this.filter.value = filter
      listener?.onFilterChanged(filter)
    }
  }

  /**
   * Fetch scheduled posts.
   */
  fun loadScheduledPosts() {
    ServiceLocator.get(application, ScheduledPostsProvider::class.java)
        .scheduledPosts
        .checkScheduledPosts()
        .subscribeBy(
            {
              // A failed check counts as no scheduled posts, so that entry stays hidden.
              Timber.e(it, "Failed to load list of scheduled posts")
              scheduledPostsTrigger.postValue(false)
            },
            {
              scheduledPostsTrigger.postValue(it)
            }
        )
        .addTo(compositeDisposable)
  }

  /**
   * Pairs the captured [trigger] value with each input value.
   */
  private class ScheduledFlagMapper(private val trigger: Boolean) : Function<Boolean, Pair<Boolean, Boolean>> {
    /**
     * For example, trigger true and input false give (true, false): scheduled posts entry shown,
     * filter toggle hidden.
     */
    override fun apply(input: Boolean) = trigger to input
  }

  /**
   * Provides access to [HasScheduledPosts].
   */
  interface ScheduledPostsProvider {
    val scheduledPosts: HasScheduledPosts
  }
}
