/*
 * Shows archive items in a sectioned endless list, choosing each row's layout from the
 * adapter-wide viewType and the item's fileType. inflateCustomItemLayout inflates whatever view
 * type it receives as a layout resource id. Every view holder is an ArchiveItemViewHolder that
 * shares onArchiveClicked. selectMode and viewType are pushed into the holder before each bind, so
 * changes to either show up as rows rebind.
 */
package archive

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.SectionedEndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.feature.archive.domain.ArchiveItem
import uk.co.valroro.feature.archive.domain.ArchiveItemType
import uk.co.valroro.feature.archive.domain.ArchiveViewType

class ArchiveAdapter(
    private val onArchiveClicked: (ArchiveItem, Int) -> Unit
) : SectionedEndlessListAdapter<ArchiveItem, Void>(
    R.layout.empty_dummy,
    errorLayout = R.layout.fragment_empty, itemLayout = R.layout.item_archive_folder
) {

    var selectMode: Boolean = false
    var viewType: ArchiveViewType = ArchiveViewType.FOLDER

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2<ArchiveItem, Void> {
        return ArchiveItemViewHolder(view, onArchiveClicked)
    }

    override fun getItemLayout(position: Int): Int {
        // With no items, this falls back to the base layout, so getItemAt is never called on an
        // empty list.
        if (items.isEmpty())
            return super.getItemLayout(position)
        val item = getItemAt(position)
        return when {
            // LIST mode wins over every other case, so a VIDEO item and the download folder both
            // get the list row.
            viewType == ArchiveViewType.LIST -> R.layout.item_archive_list_item
            item.isDownloadArchiveFolder() -> R.layout.item_archive_download
            else -> when (item.fileType) {
                ArchiveItemType.VIDEO, ArchiveItemType.LIVE_STREAM -> R.layout.item_archive_video_item
                ArchiveItemType.AUDIO -> R.layout.item_archive_audio_item
                ArchiveItemType.FOLDER -> R.layout.item_archive_folder
                ArchiveItemType.DOCUMENT -> R.layout.item_archive_document_item
                ArchiveItemType.ARTICLE -> R.layout.item_archive_article_item
                else -> R.layout.item_archive_item
            }
        }
    }

    override fun inflateCustomItemLayout(context: Context, viewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(viewType, parent, false)
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder2<ArchiveItem, Void>, position: Int) {
        if (holder is ArchiveItemViewHolder) {
            // Set before super binds, so the holder already carries the current mode when the base
            // binding runs.
            holder.setFolder(selectMode)
            holder.setViewType(viewType)
        }
        super.onBindViewHolder(holder, position)
    }

    override fun shouldShowPlaceholders(): Boolean = false
}
