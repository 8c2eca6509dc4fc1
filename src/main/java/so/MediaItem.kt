/*
 * Exposes its data as read-only LiveData for a bound view. Nothing here sets a new value, so
 * equality and hash, read from the current value, stay fixed.
 */
package so

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * One page of a post's media pager. Two items are equal when they show the same media.
 */
class MediaItem(initial: MediaItemData) {

    private val itemData = MutableLiveData(initial)
    val data: LiveData<MediaItemData> = itemData

    override fun equals(other: Any?): Boolean = other is MediaItem && other.data.value == data.value

    override fun hashCode(): Int = data.value?.hashCode() ?: 0
}
