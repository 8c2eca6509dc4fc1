package app.divider

/** Durations as a track list shows them. */
object TimeFormat {

    /** [seconds] as minutes and seconds, e.g. 215 as "3:35"; hours are counted in the minutes. */
    fun formatDuration(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)
}
