/*
 * Row holder for one album in the track list. bind fills in the title and formatted duration and
 * keeps the album for clicks. The adapter then sets the position and stores the row's
 * download-event subscription here, so it can be disposed on rebind.
 */
package music.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import app.divider.TimeFormat
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import io.reactivex.disposables.Disposable

class TrackViewHolder(private val rootView: View,
                      onClick: (MusicAlbum, Int) -> Unit)
    : BaseEndlessListViewHolder<MusicAlbum>(rootView, onClick) {
    /**
     * Each view is looked up on first access only; the !! throws if the layout lacks that id.
     */
    val trackTitle: TextView by lazy { rootView.findViewById<TextView>(R.id.track_name)!! }
    val trackSubtitle by lazy { rootView.findViewById<TextView>(R.id.track_details)!! }
    val trackIndex by lazy { rootView.findViewById<TextView>(R.id.track_position)!! }

    private var subscription: Disposable? = null
    private var album: MusicAlbum? = null

    init {
        rootView.setOnClickListener {
            // Clicks before the first bind do nothing, and the index passed is always 0, not the
            // adapter position.
            album?.let { onClick.invoke(it, 0) }
        }
    }

    override fun bind(element: MusicAlbum) {
        super.bind(element)
        album = element

        trackTitle.text = element.name
        trackSubtitle.text = TimeFormat.formatDuration(element.duration)
        trackIndex.setText("")
    }

    fun getRootView(): View = rootView

    fun getSubscription() = subscription

    @SuppressLint("SetTextI18n")
    fun showPosition(position: Int) {
        // Positions are zero-based, so position 0 shows "1".
        trackIndex.setText("${(position + 1)}")
    }

    fun setSubscription(subscription: Disposable?) {
        this.subscription = subscription
    }
}
