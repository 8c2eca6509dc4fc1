package app.wall3

/**
 * Contract between wall's [HottestLatestViewModel] and its parent.
 */
interface HottestLatestListener {
  /**
   * Called only when the sort order actually changes, never for a repeated selection.
   */
  fun onFilterChanged(sortOrder: SortOrder)

  fun onSchedulePostsClick()
}
