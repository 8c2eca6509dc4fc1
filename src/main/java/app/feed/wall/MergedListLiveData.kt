/*
 * Builds a LiveData that shows a list with one optional entry inserted at a fixed position,
 * recomputed whenever either source emits.
 */
package app.feed.wall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun LiveData<List<WallEntry>>.insertLatestIntoList(
    liveData: LiveData<out WallEntry?>,
    insertAt: Int,
    onlyIfNotEmpty: Boolean = true): LiveData<List<WallEntry>> {

    val mergedLiveData = MediatorLiveData<List<WallEntry>>()
    val merge = { list: List<WallEntry>?, latest: WallEntry? ->
        (list ?: emptyList()).toMutableList().apply {
            // An insertAt past the end appends, so insertAt 5 on a 3-item list inserts at index 3;
            // with onlyIfNotEmpty an empty list stays empty.
            if (latest != null && (!onlyIfNotEmpty || size > 0)) add(if (insertAt > size) size else insertAt, latest)
        }
    }

    // Both callbacks ignore the emitted value and read both sources' current values.
    val refresh = { _: List<WallEntry>? -> mergedLiveData.value = merge(this.value, liveData.value) }
    val updateLatest = { _: WallEntry? -> mergedLiveData.value = merge(this.value, liveData.value) }

    mergedLiveData.addSource(this, refresh)
    mergedLiveData.addSource(liveData, updateLatest)

    return mergedLiveData
}
