/*
 * Shows the albums of one album type in a grid and opens the one the user taps. The type travels
 * as an enum ordinal in the arguments and is read back in onCreate. Each onResume asks the view
 * model to load that type, and onPause drops requests and subscriptions, so every return to the
 * tab reloads. Loaded lists reach showAlbums, which picks a grid or a single column before handing
 * the list to the adapter. Taps go through albumSelected, where subscriber-only albums need an
 * active subscription or a successful paywall before openAlbum plays or navigates.
 */
package uk.co.valroro.domain.music.albums

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import actionbar.ActionBarSettings
import di.AppConnectivityError
import app.music.MusicAlbumListAdapter
import app.music.MusicAlbumViewModel
import music.MusicListFragment
import app.nav.AppNavigator
import nav.MusicServiceManager
import app.billing.SubscriptionPlan
import app.ui.window.BaseViewModelFactory
import paywall.PaywallNavigation
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.value.AlbumType2
import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository
import java.io.IOException
import javax.inject.Inject

class MusicAlbumsFragment : MusicListFragment() {

    companion object {

        /**
         * Only the ordinal is stored, so reordering AlbumType2 changes which type a restored
         * fragment shows.
         */
        fun newInstance(albumType: AlbumType2): MusicAlbumsFragment {
            val fragment = MusicAlbumsFragment()
            val args = Bundle()
            args.putInt("ALBUM_TYPE", albumType.ordinal)
            fragment.arguments = args
            return fragment
        }

    }

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.Factory

    /**
     * Built in onCreate from the factory and bound to this fragment.
     */
    lateinit var paywallNavigation: PaywallNavigation

    @Inject
    lateinit var repository: MusicRepository

    @Inject
    lateinit var subscriptionRepository: SubscriptionRepository

    @Inject
    lateinit var appConnectivityError: AppConnectivityError

    /**
     * Lazy, so repository must be set before the first access in onCreate, and the provider
     * returns the same instance for this fragment while it is retained.
     */
    private val viewModel: MusicAlbumViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory {
            MusicAlbumViewModel(repository)
        }).get(MusicAlbumViewModel::class.java)
    }

    private lateinit var adapter: MusicAlbumListAdapter
    private lateinit var navigationHandler: AppNavigator
    private lateinit var musicServiceManager: MusicServiceManager
    private var albumType: AlbumType2? = null

    /**
     * Records which layout manager is installed, so the grid is rebuilt only when switching back
     * from a single column.
     */
    private var isGridLayout = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        paywallNavigation = paywallNavigationFactory.fromFragment(this)

        // requireArguments throws for a fragment made without newInstance.
        albumType = AlbumType2.values()[requireArguments().getInt("ALBUM_TYPE")]

        // Every emission reports a connectivity error, whatever its value. It is observed with the
        // fragment as owner, so it outlives view recreation.
        viewModel.getRefreshing().observe(this) {
            appConnectivityError.report(IOException())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        musicServiceManager = MusicServiceManager(requireActivity())
        navigationHandler = AppNavigator.create(requireActivity())

        val context = view.context

        // Rebuilt for each new view, with taps routed to albumSelected.
        adapter = MusicAlbumListAdapter(context, ::albumSelected)
        recyclerView?.adapter = adapter

        // Tied to the view lifecycle, so it stops when the view is destroyed; null emissions are
        // skipped.
        viewModel.getAlbums().observe(viewLifecycleOwner) { albums ->
            if (albums != null) {
                showAlbums(albums)
            }
        }
    }

    override fun createLayoutConfig(): ActionBarSettings {
        return ActionBarSettings.createDefault(false)
    }

    override fun createLayoutManager(): LinearLayoutManager {
        val columns = resources.getInteger(R.integer.wall_grid_columns)
        // Span count is twice the column resource, so 3 columns give 6 spans.
        return GridLayoutManager(context, columns * 2)
    }

    override fun onRefresh() {
        viewModel.reloadCurrentType()
    }

    private fun openAlbum(album: MusicAlbum) {
        // Albums with deeplinks play through the service manager, and the rest open the track
        // screen.
        if (album.hasDeeplinks()) {
            musicServiceManager.play(album)
        } else {
            navigationHandler.openMusicTrack(album)
        }
    }

    override fun onResume() {
        super.onResume()

        viewModel.loadAlbums(albumType)
    }

    override fun onPause() {
        super.onPause()
        clearRequests()
        viewModel.clearSubscriptions()
    }

    private fun showAlbums(list: EndlessList<MusicAlbum>) {
        setLoading(false)

        // Empty or failed lists are shown in a single column instead of the grid
        if ((list is EndlessList.Ready || list is EndlessList.Error) && list.list.isEmpty()) {
            isGridLayout = false
            recyclerView?.layoutManager = LinearLayoutManager(context)
        } else {
            if (!isGridLayout) {
                isGridLayout = true
                recyclerView?.layoutManager = createLayoutManager()
            }
        }

        // An Error list always ends in one column even when it holds items, and marking refreshing
        // triggers the connectivity report set up in onCreate.
        if (list is EndlessList.Error) {
            isGridLayout = false
            recyclerView?.layoutManager = LinearLayoutManager(context)
            viewModel.markRefreshing()
            EndlessList.Ready(list.list)
        }

        // The adapter receives the list exactly as passed in, including its state.
        adapter.setList(list)
    }

    private fun albumSelected(album: MusicAlbum) {
        // Free albums open at once, and subscribers open gated albums without a paywall.
        if (album.isSubscriberOnly) {
            if (subscriptionRepository.isSubscribed()) {
                openAlbum(album)
            } else {
                // The paywall is offered just the premium plan's name.
                val paywalls = (listOf<SubscriptionPlan>() + SubscriptionPlan.premium).map { it.name }

                paywallNavigation.launch(paywalls.toSet()) { result ->
                    if (result is PaywallNavigation.Result.Success) {
                        openAlbum(album)
                    }
                }
            }
        } else {
            openAlbum(album)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_albums
    }
}
