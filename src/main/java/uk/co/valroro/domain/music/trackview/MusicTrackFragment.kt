/*
 * Shows one music album: the album from the arguments is passed with its id to the view model,
 * which publishes the album and its tracks as live data. Observers set up in onViewCreated fill
 * the header views from the album, and the track count, total minutes and list adapter from the
 * tracks. Tapping an item opens the track player with the album, the current list and the item's
 * index. The injected fields must be set before onViewCreated, because the lazy adapter and view
 * model read them on first use.
 */
package uk.co.valroro.domain.music.trackview

import actionbar.ActionBarSettings
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.image.ImageLoader
import app.image.ScaleType
import app.music2.AlbumSubject
import app.nav.AppNavigator
import app.nav.LogOutAction
import app.ui.window.BaseViewModelFactory
import music.ui.MusicAlbumAdapter
import music.ui.MusicBaseFragment
import music.ui.MusicTrackViewModel
import javax.inject.Provider
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.theme.widget.text.DTextView

class MusicTrackFragment : MusicBaseFragment() {

    /**
     * Built on first access in onViewCreated, so downloadProgressMonitor must already be assigned.
     */
    private val adapter: MusicAlbumAdapter by lazy {
        MusicAlbumAdapter(downloadProgressMonitor, ::onAlbumClicked)
    }

    //region DI
    lateinit var viewModelProvider: Provider<MusicTrackViewModel>

    lateinit var downloadProgressMonitor: app.music2.AlbumSubject

    lateinit var stringProvider: app.nav.LogOutAction
    //endregion

    private val viewModel: MusicTrackViewModel by lazy {
        // Scoped to this fragment, so the same instance is kept across configuration changes; the
        // factory takes new instances from viewModelProvider.
        ViewModelProvider(
            this,
            BaseViewModelFactory(viewModelProvider::get)
        ).get(MusicTrackViewModel::class.java)
    }

    companion object {
        const val ARG_ALBUM_ID = "ALBUM_ID"
        const val ARG_ALBUM = "ALBUM"

        /**
         * Only the parcelable album is stored, so the id comes from that album when the fragment
         * starts.
         */
        fun createArguments(archiveItem: MusicAlbum): Bundle {
            return Bundle().apply {
                putParcelable(ARG_ALBUM, archiveItem)
            }
        }
    }

    /**
     * Name and cover use !!, so the layout must contain them; label and date are skipped when
     * absent.
     */
    fun bindAlbum(album: MusicAlbum) {
        requireView().findViewById<DTextView>(R.id.name)!!.let {
            it.text = album.name
        }
        requireView().findViewById<ImageView>(R.id.album_cover)!!.let {
            ImageLoader.loadVersionForHeight(album.imageVersions, it, ScaleType.PLAIN, 800f)
        }
        requireView().findViewById<DTextView>(R.id.label)?.let {
            it.text = album.copyright
        }
        requireView().findViewById<DTextView>(R.id.date)?.let {
            it.text = album.releaseDate
        }
    }

    private fun onAlbumClicked(
        archiveItem: MusicAlbum,
        position: Int
    ) {
        // Before any tracks are loaded the list is empty, and indexOf then returns -1.
        val items = viewModel.getTracksLiveData().value?.list ?: emptyList()
        val itemPosition = items.indexOf(archiveItem)

        // The album live data must already hold a value, or !! throws.
        AppNavigator.create(requireActivity())
            .openMusicTrackPlayer(MusicAlbumTrack(viewModel.getAlbumLiveData().value!!, items, itemPosition), false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getRecyclerView()!!.apply {
            adapter = this@MusicTrackFragment.adapter
        }
        val album = requireArguments().run {
            // API 33 and later use the typed getParcelable; older versions fall back to the
            // untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.getParcelable(ARG_ALBUM, MusicAlbum::class.java)
            } else {
                this.getParcelable(ARG_ALBUM)
            }
        }
        // The album's id is a numeric string; fall back to the explicit id argument
        val albumId = album?.id?.toLong() ?: requireArguments().getLong(ARG_ALBUM_ID)
        viewModel.loadAlbum(albumId, album)

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed; null values are
        // ignored.
        viewModel.getTracksLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                requireView().findViewById<DTextView>(R.id.count)?.let { itView ->
                    itView.text =
                        stringProvider.getQuantityString(R.plurals.songs, it.list.size)
                }
                // Durations are summed and divided by 60 with integer division, so tracks of 150
                // and 100 give 4.
                requireView().findViewById<DTextView>(R.id.duration)?.let { itView ->
                    itView.text =
                        stringProvider.getQuantityString(R.plurals.minutes, it.list.sumOf { track -> track.duration } / 60)
                }
                adapter.setList(it)
            }
        }
        viewModel.getAlbumLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                bindAlbum(it)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_music_album

    override fun getActionBarSettings(): ActionBarSettings = ActionBarSettings.createDefault(false)
}
