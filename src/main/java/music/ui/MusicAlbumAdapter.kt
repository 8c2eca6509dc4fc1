/*
 * Endless list adapter that shows albums as track rows. On each bind it subscribes the row to
 * album download events, so an event for that row's album removes the album's id from the
 * adapter's in-progress set.
 */
package music.ui

import app.list.EndlessListAdapter
import app.list.ListViewHolder
import app.music2.AlbumSubject
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class MusicAlbumAdapter(private val downloadProgressMonitor: AlbumSubject,
                        onClick: ((MusicAlbum, Int) -> Unit))
    : EndlessListAdapter<MusicAlbum>(
        customLayouts = listOf(R.layout.item_track to TrackViewHolder::class),
        emptyLayout = R.layout.empty_list_element_blank to ListViewHolder::class,
        listener = onClick) {
    private val albumsInProgress = HashSet<Long>()

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        // Positions at or beyond the filtered list size get only the base binding.
        if (position < filteredList.list.size) {
            val value = filteredList.list[position]
            if (holder is TrackViewHolder) {
                // A recycled holder may still be listening for another album
                if (holder.getSubscription() != null) {
                    holder.getSubscription()?.dispose()
                }
                holder.setSubscription(downloadProgressMonitor.observeAlbum()
                        .subscribe(AlbumDownloadListener(value, this)::invoke)
                )
                holder.showPosition(position)
            }
        }
    }

    /**
     * Returns the set itself rather than a copy, so AlbumDownloadListener's removals change the
     * adapter's own state.
     */
    fun getInProgressIds() = albumsInProgress
}
