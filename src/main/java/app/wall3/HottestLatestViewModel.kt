package app.wall3

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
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
    private val compositeDisposable: je.b_2 = je.b_2()
) : WithEntityId {

  // Sort order state that defaults to HOTTEST
  val filter: MutableLiveData<SortOrder> = MutableLiveData()

  // Second value of [visibility]; shows or hides the filter toggle
  val scheduledPostsAvailable = MutableLiveData<Boolean>()

  // Result of the scheduled posts check; each value re-maps [scheduledPostsAvailable]
  private val scheduledPostsTrigger = MutableLiveData<Boolean>()

  // Aggregate view model state to emit pair(scheduled posts check result, filter toggle visible)
  val visibility: LiveData<Pair<Boolean, Boolean>> = Transformations.switchMap(scheduledPostsTrigger) {
    // Each new trigger value rebuilds the mapping, so every scheduledPostsAvailable value is
    // paired with the latest check result. Nothing is emitted until both sources hold a value.
    Transformations.map(scheduledPostsAvailable, ScheduledFlagMapper(it))
  }

  init {
    // Default to hottest
    filter.o(SortOrder.HOTTEST)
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
      this.filter.o(filter)
      listener?.onFilterChanged(filter)
    }
  }

  /**
   * Fetch scheduled posts.
   */
  fun loadScheduledPosts() {
    ef.a_2.a(
        ef.d_2.g(
            sd.a_2.a(application, ScheduledPostsProvider::class.java)
                .scheduledPosts
                .checkScheduledPosts(),
            {
              // A failed check counts as no scheduled posts, so that entry stays hidden.
              Timber.e(it, "Failed to load list of scheduled posts")
              scheduledPostsTrigger.m(false)
            },
            {
              scheduledPostsTrigger.m(it)
            }
        ),
        compositeDisposable
    )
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
