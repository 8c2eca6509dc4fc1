/*
 * Shows one music album in a list row: its name, a type icon, an image and the formatted release
 * date. The click listener is attached once, at construction. It reads the album stored by the
 * latest bind call, so a recycled row reports its current album, always with index 0.
 */
package app.music

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import app.image.ScaleType
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.value.ArchiveItemType

class AlbumViewHolder(private val root: View, onClick: (MusicAlbum, Int) -> Unit) : BaseEndlessListViewHolder<MusicAlbum>(root, onClick) {

    /**
     * Stays null until the first bind, and clicks before that are ignored.
     */
    private var album: MusicAlbum? = null
    /**
     * Nullable because the layout may lack a name view; the other two views use !! and throw on
     * first access if missing.
     */
    private val albumName: TextView? by lazy { root.findViewById<TextView>(R.id.album_name) }
    private val cardImage by lazy { root.findViewById<ImageView>(R.id.album_image)!! }
    private val albumDate by lazy { root.findViewById<TextView>(R.id.album_date)!! }

    private var imageHeight: Float = 80f

    init {
        root.setOnClickListener{_ -> album?.let { item -> onClick(item, 0) } }
    }

    override fun bind(item: MusicAlbum) {
        album = item
        // The name is written only for items without a file type; otherwise the view keeps
        // whatever text it already had.
        if (item.fileType == null && albumName != null) {
            albumName!!.text = item.name
        }

        val albumIcon = iconForType(item)
        // Zero means no matching icon, and in that case the image view is left as it was before
        // the loader runs.
        if (albumIcon != 0) {
            cardImage.setImageResource(albumIcon)
        }

        val versions = item.imageVersions
        ImageLoader.loadVersionForHeight(
            versions,
            cardImage,
            ScaleType.PLAIN,
            800f
        )
        albumDate.text = item.releaseDateFormatted
    }

    fun setImageHeight(height: Float) {
        imageHeight = height
    }

    /**
     * Only AUDIO and DOCUMENT map to a drawable; every other type, including null, gives 0.
     */
    private fun iconForType(item: MusicAlbum): Int = when (item.archiveItemType) {
        ArchiveItemType.AUDIO -> R.drawable.icon_archive_music
        ArchiveItemType.DOCUMENT -> R.drawable.icon_archive_document
        else -> 0
    }
}
