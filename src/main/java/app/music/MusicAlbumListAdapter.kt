/*
 * Configures the endless list adapter with separate layouts for the empty, offline-error and
 * loading states and one album row layout. Each layout is paired with the holder class that
 * inflates it. The album callback only needs the item, so the adapter's two-argument listener
 * drops the index.
 */
package app.music

import android.content.Context
import app.list.EmptyListViewHolder
import app.list.EndlessListAdapter
import app.list.ListViewHolder
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class MusicAlbumListAdapter(private val appContext: Context, onClick: (MusicAlbum) -> Unit) : EndlessListAdapter<MusicAlbum>(
    emptyLayout = Pair(R.layout.item_album_empty, EmptyListViewHolder::class),
    errorLayout = Pair(R.layout.item_album_no_internet, EmptyListViewHolder::class),
    loaderLayout = Pair(R.layout.item_album_loader, ListViewHolder::class),
    customLayouts = listOf(
        Pair(R.layout.item_album, AlbumViewHolder::class)
    ),
    listener = { item, _ -> onClick(item) }
) {
    // Each new AlbumViewHolder receives the archive image height, in pixels, from resources;
    // holders for the other states are returned unchanged.
    override fun onViewHolderCreated(newViewHolder: BaseEndlessListViewHolder<MusicAlbum>): BaseEndlessListViewHolder<MusicAlbum> {
        if(newViewHolder is AlbumViewHolder) {
            newViewHolder.setImageHeight(appContext.resources.getDimension(R.dimen.archive_item_image_height))
        }
        return newViewHolder
    }
}
