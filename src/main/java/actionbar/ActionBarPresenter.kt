/*
 * Drives a toolbar inside an AppCompatActivity. bindViews caches the toolbar views and creates the
 * popup menu helper; applySettings then paints colours and shows or hides the toolbar widgets from
 * an ActionBarSettings; observePlayerState keeps an animated playing indicator in step with the
 * music repository. Follow and unfollow taps call the hashtag repository on the io scheduler and
 * map each Either result to an Observable on the main thread. They then store the new follow mode
 * in the current settings and re-fetch the followed list before redrawing the button. Menu and
 * toolbar taps are forwarded to fragments in the navigation host, and bindViews must run before
 * the other entry points because they read its cached views, activity and menu helper.
 */
package actionbar

import actionbar.FollowState.FollowMode
import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.navigation.fragment.NavHostFragment
import app.dialog.AlertDialogs
import app.menu.MenuVisibilityProvider
import app.nav.AppNavigator
import resources.ResourceIds
import app.styling.appComponent
import timber.log.Timber
import app.ui.window.setStatusBarColor
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.messages.InternalMessagePipe
import uk.co.valroro.disciple.core.kernel.messages.MessagePipe
import uk.co.valroro.disciple.core.kernel.messages.onError
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DAppCompatTextView
import uk.co.valroro.theme.widget.text.DTextView
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

/**
 * Holds toolbar state between calls: views cached by bindViews, the last applied settings, the
 * current search scope and the live Rx subscriptions.
 */
class ActionBarPresenter(
    val musicRepository: MusicRepository,
    val hashtagRepository: HashtagsRepository,
    val navigationHandler: AppNavigator
) {

    private var searchView: SearchView? = null
    /**
     * Set by bindViews; resetNavFragments and reloadNavFragments throw if they run before that
     * first bind.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * Animated playing indicator; its drawable must be an AnimationDrawable, because
     * updatePlayingIndicator casts it unconditionally.
     */
    private var loadingAnimationView: ImageView? = null
    private var toolbarIcon: ImageView? = null
    private val messagePipe = InternalMessagePipe()
    /**
     * Created once, on the first bindViews, and handed to the settings on every applySettings so
     * their three-dots menu can open a popup.
     */
    private var menuShower: MenuListener? = null
    /**
     * Collects the follow, unfollow and followed-list requests. It is separate from subscription,
     * so disposeSubscription does not cancel them.
     */
    private var disposables = CompositeDisposable()
    private var toolbarLogo: ImageView? = null
    /**
     * Assigned at the end of applySettings. The follow callbacks read it later with a force
     * unwrap, so a follow tap requires applySettings to have completed at least once.
     */
    private var settings: ActionBarSettings? = null

    private var titleText: TextView? = null
    private var titleContainer: View? = null
    private var toolbarLayout: View? = null
    private var searchContainer: RelativeLayout? = null
    /**
     * Player-state subscription; holds only the most recent one from observePlayerState, and
     * disposeSubscription releases it.
     */
    private var subscription: Disposable? = null
    /**
     * Last scope passed to setSearchIndicator; adjustIconMargins counts an extra button whenever
     * it is not NONE.
     */
    private var searchType = ContentScope.NONE
    fun setEditProfileVisible(activity: AppCompatActivity, visible: Boolean) {
        activity.findViewById<ImageView>(R.id.edit_profile_button)?.let {
            it.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * visibility is a raw View constant; applySettings passes toolbarHeightId here, so that field
     * must hold VISIBLE, INVISIBLE or GONE.
     */
    fun setSearchFiltersVisible(activity: AppCompatActivity, visibility: Int) {
        activity.findViewById<View>(R.id.search_filters)?.let {
            it.visibility = visibility
        }
    }

    /**
     * Renders the follow button from button.mode. When the indicator text view exists, the
     * container and progress bar are force-unwrapped for FOLLOW and UNFOLLOW, and the container
     * for NONE, so the layout must include them with it.
     */
    private fun setFollowState(activity: AppCompatActivity, button: FollowState) {
        val view = activity.findViewById<TextView>(R.id.follow_unfollow_indicator)
        val loaderView = activity.findViewById<ProgressBar>(R.id.follow_progress)
        val container =
            activity.findViewById<ViewGroup>(R.id.follow_unfollow_container)

        if (view != null) {
            when (button.mode) {
                FollowMode.FOLLOW -> {
                    // A fresh LayoutTransition animates the swap between the text and the spinner;
                    // NONE clears it so hiding the container is not animated.
                    container!!.layoutTransition = LayoutTransition()
                    container.setVisibility(View.VISIBLE)
                    loaderView!!.visibility = View.GONE
                    view.setVisibility(View.VISIBLE)
                    view.setText(activity.getString(R.string.hashtag_follow))
                    view.setVisibility(View.VISIBLE)

                    // Tapping hides the label and shows the spinner at once. The network result
                    // later redraws the button through setFollowState, which hides the spinner
                    // again; userName must be non-null by then.
                    view.setOnClickListener {
                        view.visibility = View.GONE
                        loaderView.visibility = View.VISIBLE
                        followHashtag(activity, button.userName!!)
                    }
                }
                FollowMode.UNFOLLOW -> {
                    container!!.layoutTransition = LayoutTransition()
                    container.setVisibility(View.VISIBLE)
                    loaderView!!.visibility = View.GONE
                    view.setVisibility(View.VISIBLE)
                    view.setText(activity.getString(R.string.hashtag_unfollow))
                    view.setVisibility(View.VISIBLE)

                    view.setOnClickListener {
                        // Unfollow is not sent at once; the request only goes out after the
                        // dialog's positive button is pressed.
                        showUnfollowConfirmationDialog(button, it, view, loaderView, activity)
                    }
                }
                FollowMode.NONE -> {
                    container!!.layoutTransition = null
                    container.setVisibility(View.GONE)
                    view.setVisibility(View.GONE)
                    // The listener is removed, so a hidden button cannot start a follow request.
                    view.setOnClickListener(null)
                }
                else -> {
                }
            }
        }
    }

    fun setInfoIndicator(
        activity: AppCompatActivity,
        visible: Boolean,
        colourId: String = "top_bar_text"
    ) {
        val businessIndicator = activity.findViewById<ImageView>(R.id.info_indicator)
        if (businessIndicator != null) {
            businessIndicator.setVisibility(if (visible) View.VISIBLE else View.GONE)
            // colourId is a key resolved by appComponent.getColor, not a resource id; the resolved
            // colour tints the icon even when it is being hidden.
            val showBusinessIndicator = activity.appComponent.getColor(colourId)
            businessIndicator.setColorFilter(showBusinessIndicator)
        }
    }

    fun setNextButtonVisible(activity: AppCompatActivity, visible: Boolean) {
        val button = activity.findViewById<TextView>(R.id.next_button)
        button?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setProfileSaveVisible(activity: AppCompatActivity, visible: Boolean) {
        val button = activity.findViewById<TextView>(R.id.profile_save_button)
        button?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSearchIndicator(
        activity: AppCompatActivity,
        searchType: ContentScope,
        colourId: String = "top_bar_text"
    ) {
        // Stored before the view lookup, so the scope is kept for margin counting even when the
        // layout has no search indicator.
        this.searchType = searchType
        val searchView = activity.findViewById<DAppCompatImageView>(R.id.search_indicator)
        if (searchView != null) {
            val showBusinessIndicator = activity.appComponent.getColor(colourId)
            searchView.setColorFilter(showBusinessIndicator)
            when (searchType) {
                ContentScope.ARCHIVE -> {
                    searchView.visibility = View.VISIBLE
                    searchView.setOnClickListener { onArchiveClick(activity, it) }
                }
                ContentScope.HASHTAG -> {
                    searchView.visibility = View.VISIBLE
                    searchView.setOnClickListener { onHashtagClick(activity, it) }
                }
                // Only visibility changes here; a listener set by an earlier ARCHIVE or HASHTAG
                // call stays attached to the hidden view.
                ContentScope.NONE -> {
                    searchView.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    fun setSettingsVisible(
        activity: AppCompatActivity,
        visible: Boolean?,
        colourId: String = "top_bar_text"
    ) {
        val settingsView = activity.findViewById<ImageView>(R.id.settings_button)
        if (settingsView != null) {
            // visible is nullable but force-unwrapped, so a null value throws whenever the
            // settings button exists in the layout.
            if (visible!!) {
                settingsView.visibility = View.VISIBLE
                val showBusinessIndicator = activity.appComponent.getColor(colourId)
                settingsView.setColorFilter(showBusinessIndicator)
            } else {
                settingsView.visibility = View.GONE
            }
        }
    }

    /**
     * The toolbar image and title share one listener, so a tap on either notifies the same
     * fragments through onToolbarClick.
     */
    private fun setToolbarClickListeners(activity: AppCompatActivity) {
        val intIcon = activity.findViewById<View>(R.id.toolbar_image)
        val textView = activity.findViewById<View>(R.id.toolbar_text)
        val onToolbarClickListener = View.OnClickListener {
            onToolbarClick(activity, it)
        }
        intIcon?.setOnClickListener(onToolbarClickListener)
        textView?.setOnClickListener(onToolbarClickListener)
    }

    /**
     * Shows the logo or the title, never both. For example, with TRY_IMAGE_FIRST and a
     * GradientDrawable as toolbarImageId, the logo falls back to the ic_launcher drawable when the
     * package has one; otherwise the title text is shown.
     */
    private fun applyLogoOrTitle(activity: AppCompatActivity, settings: ActionBarSettings?) {
        if (settings != null) {
            val drawable = ContextCompat.getDrawable(activity, settings.toolbarImageId)
            val isGradient = drawable is GradientDrawable
            // getIdentifier returns 0 when no drawable named ic_launcher exists in the app
            // package.
            val hasAppIcon = activity.getResources().getIdentifier("ic_launcher", "drawable", activity.packageName) != 0

            val logoImage = activity.findViewById<ImageView>(ResourceIds.toolbarIcon)
            // Both views are hidden and the title cleared first, so the branch below only has to
            // turn one of them back on.
            logoImage?.visibility = View.GONE

            activity.findViewById<DAppCompatTextView>(ResourceIds.toolbarTitle)?.visibility =
                View.GONE

            activity.findViewById<DAppCompatTextView>(ResourceIds.toolbarTitle)?.setTextColor(
                activity.appComponent.getColor(settings.titleTextColourId)
            )
            val scopeToolbarLogo = activity.findViewById<ImageView>(ResourceIds.toolbarIcon)
            val textView = activity.findViewById<DAppCompatTextView>(ResourceIds.toolbarTitle)
            textView?.text = ""
            when (settings.imageMode) {
                ImageDisplayMode.TRY_IMAGE_FIRST -> {
                    if (!isGradient) {
                        scopeToolbarLogo?.setVisibility(View.VISIBLE)
                        scopeToolbarLogo?.setImageDrawable(drawable)
                    } else if (hasAppIcon) {
                        scopeToolbarLogo?.visibility = View.VISIBLE
                        val resDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_launcher)
                        scopeToolbarLogo?.setImageDrawable(resDrawable)
                    } else {
                        textView?.visibility = View.VISIBLE
                        textView?.text = settings.title
                    }
                }
                else -> {
                    textView?.visibility = View.VISIBLE
                    textView?.text = settings.title
                }
            }
            // Runs after the title's visibility is decided, because the margins are applied to the
            // title's layout params.
            adjustIconMargins(activity)
        }
    }

    /**
     * A null state counts as not playing. While playing, the indicator is shown, starts its frame
     * animation and opens the music player on tap; otherwise it is hidden and the animation
     * stopped.
     */
    private fun updatePlayingIndicator(playing: Boolean?) {
        loadingAnimationView?.let {
            val isPlaying = playing == true
            it.visibility = if (isPlaying) View.VISIBLE else View.GONE
            if (isPlaying) {
                it.setOnClickListener {
                    onBackClick(this, it)
                }
                val drawable = it.drawable as AnimationDrawable
                drawable.start()
            } else {
                val drawable = it.drawable as AnimationDrawable
                drawable.stop()
            }
        }
    }

    /**
     * Uses the application context passed from bindViews, so the helper keeps no reference to the
     * activity itself.
     */
    private fun createMenuShower(context: Context): MenuListener =
        PopupMenuHelper(context, this)

    // Reserves room on both sides of the title for the visible action icons.
    private fun adjustIconMargins(activity: AppCompatActivity) {
        // Worked example: an actionbar_icon_size of 24px gives 24 * 7 / 4 = 42px per button with
        // integer division; with the loading animation visible and searchType ARCHIVE the count is
        // 2, so each side gets an 84px margin.
        var buttonCount = 0
        val searchIndicator = activity.findViewById<DAppCompatImageView>(ResourceIds.actionIcon)
        if (searchIndicator != null && searchIndicator.visibility == View.VISIBLE) buttonCount++
        val settingsVisible = activity.findViewById<DImageView>(ResourceIds.loadingAnimation)
        if (settingsVisible != null && settingsVisible.visibility == View.VISIBLE) buttonCount++

        if (searchType != ContentScope.NONE) buttonCount++

        if (buttonCount == 0) buttonCount = 1

        // The cast assumes the title sits in a RelativeLayout; other parent layouts would throw
        // ClassCastException here.
        activity.findViewById<DAppCompatTextView>(ResourceIds.toolbarTitle)?.layoutParams?.let { it as RelativeLayout.LayoutParams }?.setMargins(
            ((activity.resources.getDimension(R.dimen.actionbar_icon_size).toInt() * 7 / 4) * buttonCount), 0,
            ((activity.resources.getDimension(R.dimen.actionbar_icon_size).toInt() * 7 / 4) * buttonCount), 0
        )
    }

    /**
     * A success marks the stored settings as UNFOLLOW and then re-fetches the followed list, whose
     * callback redraws the button. A failure posts a connection message and redraws from the
     * unchanged settings, which restores the label and hides the spinner.
     */
    private fun followHashtag(activity: AppCompatActivity, hashtag: String) {
        val weakAc = WeakReference(activity)
        val observable = hashtagRepository.followHashTag(hashtag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { FollowResultMapper(it) }
        val disposable = observable.subscribeBy(onError = { throwable: Throwable ->
            messagePipe.getMessage().postValue(MessagePipe.Message.TextMessage(activity.getString(R.string.no_internet_connection)))
            setFollowState(activity, settings!!.followUnfollowButton)
        }, onNext = { _: String ->
            settings!!.followUnfollowButton.mode = FollowMode.UNFOLLOW
            weakAc.get()?.let {
                // The redraw happens only if the activity is still reachable through the weak
                // reference when the result arrives.
                loadFollowedHashtags(it)
            }
        })
        disposable.addTo(disposables)
    }

    /**
     * Mirror of followHashtag: a success sets the mode to FOLLOW, and a failure posts the
     * connection message and redraws the unchanged state.
     */
    private fun unfollowHashtag(activity: AppCompatActivity, hashtag: String) {
        val weakAc = WeakReference(activity)
        val observable = hashtagRepository.unfollowHashTag(hashtag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { UnfollowResultMapper(it) }
        val disposable = observable.subscribeBy(onError = { throwable: Throwable ->
            messagePipe.getMessage().postValue(MessagePipe.Message.TextMessage(activity.getString(R.string.no_internet_connection)))
            setFollowState(activity, settings!!.followUnfollowButton)
        }, onNext = { _: String ->
            settings!!.followUnfollowButton.mode = FollowMode.FOLLOW
            weakAc.get()?.let {
                loadFollowedHashtags(it)
            }
        })
        disposable.addTo(disposables)
    }

    /**
     * The fetched list itself is ignored. Either outcome only redraws the button from the current
     * settings, and an error also posts the connection message.
     */
    private fun loadFollowedHashtags(activity: AppCompatActivity) {
        val weakAc = WeakReference(activity)
        val observable = hashtagRepository.getFollowedHashtags()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { FollowedListMapper(it) }
        val disposable = observable.subscribeBy(onError = { throwable: Throwable ->
            messagePipe.getMessage().postValue(MessagePipe.Message.TextMessage(activity.getString(R.string.no_internet_connection)))
            settings?.let { settings ->
                weakAc.get()?.let {
                    setFollowState(it, settings.followUnfollowButton)
                }
            }
        }, onNext = { _: List<HashtagItem> ->
            settings?.let { settings ->
                weakAc.get()?.let {
                    setFollowState(it, settings.followUnfollowButton)
                }
            }
        })
        disposable.addTo(disposables)
    }

    /**
     * Can be called again for a new activity: the views are looked up afresh, while the menu
     * helper from the first call is kept.
     */
    fun bindViews(activity: AppCompatActivity) {
        this.activity = activity
        if (menuShower == null) {
            menuShower = createMenuShower(activity.applicationContext)
        }
        toolbarIcon =
            this.activity.findViewById<ImageView>(ResourceIds.toolbarIcon)
        toolbarLogo = this.activity.findViewById<DAppCompatImageView>(ResourceIds.toolbarLogo)
        titleText = this.activity.findViewById<DTextView>(ResourceIds.titleText)
        titleContainer = this.activity.findViewById<View>(ResourceIds.titleContainer)
        loadingAnimationView = this.activity.findViewById<DImageView>(ResourceIds.loadingAnimation)
        searchView = this.activity.findViewById<SearchView>(ResourceIds.searchView)
        toolbarLayout = this.activity.findViewById<LinearLayout>(ResourceIds.toolbarLayout)
        searchContainer = this.activity.findViewById<RelativeLayout>(ResourceIds.searchContainer)
    }

    /**
     * Returns true only for the two handled items, so any other item is left unconsumed by the
     * popup.
     */
    private fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.fmprofile_block_user -> {
                resetNavFragments()
                true
            }
            R.id.fmprofile_ignore_messages -> {
                reloadNavFragments()
                true
            }
            else -> false
        }
    }

    /**
     * Only the nav host's direct child fragments that implement ActionCallback are notified;
     * nothing happens if R.id.nav_host_fragment is absent.
     */
    fun resetNavFragments() {
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.let { navFragment ->
            navFragment.childFragmentManager.fragments.forEach { fragment ->
                if (fragment is ActionCallback) {
                    fragment.onAction()
                }
            }
        }
    }

    /**
     * Same lookup as resetNavFragments, but it calls onDismiss on children implementing
     * DismissCallback.
     */
    fun reloadNavFragments() {
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.let { navFragment ->
            navFragment.childFragmentManager.fragments.forEach { fragment ->
                if (fragment is DismissCallback) {
                    fragment.onDismiss()
                }
            }
        }
    }

    fun disposeSubscription() {
        subscription?.dispose()
        subscription = null
    }

    /**
     * it is the tapped view and only supplies the dialog context. The text view and spinner are
     * switched the same way as a follow tap, but only from the positive button.
     */
    private fun showUnfollowConfirmationDialog(
        button: FollowState,
        it: View,
        view: TextView,
        loaderView: ProgressBar,
        activity: AppCompatActivity
    ) {
        val context = it.context
        val body = it.context.getString(R.string.hashtag_unfollow_dialog_desc, button.userName)
        val unfollow = it.context.getString(R.string.hashtag_unfollow)
        AlertDialogs.show(
            context,
            message = body,
            positiveText = unfollow,
            positiveListener = { _, _ ->
                view.visibility = View.GONE
                loaderView.visibility = View.VISIBLE
                unfollowHashtag(activity, button.userName!!)
            }
        )
    }

    /**
     * Re-applies the stored search scope, subscribes to later player states on the main thread and
     * then draws the current value at once, so the indicator is correct before the first emission.
     */
    fun observePlayerState(activity: AppCompatActivity) {
        setSearchIndicator(activity, searchType)
        subscription = musicRepository.playerStateWatcher
            .observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = { throwable: Throwable ->
            onError(messagePipe.getMessage(), throwable)
        }, onNext = { playing: Boolean? ->
            updatePlayingIndicator(playing)
        })
        updatePlayingIndicator(musicRepository.playerStateWatcher.value)
        adjustIconMargins(activity)
    }

    /**
     * A null settings object is ignored and leaves the previous toolbar state in place.
     */
    fun applySettings(activity: AppCompatActivity, newSettings: ActionBarSettings?) {
        if (newSettings == null) {
            Timber.d("Hmm Actionbar settings null? well lets ignore it.")
            return
        }
        val backgroundColourId = activity.appComponent.getColor(newSettings.toolBarBackgroundColourId)
        activity.findViewById<Toolbar>(ResourceIds.toolbar)
            ?.setBackgroundColor(backgroundColourId)
        // The status bar gets the same resolved colour as the toolbar background, so the two
        // match.
        activity.setStatusBarColor(backgroundColourId)
        activity.setSupportActionBar(activity.findViewById(ResourceIds.toolbar))
        // These four fields are written straight into setVisibility, so despite their names they
        // must hold View visibility constants.
        titleContainer?.visibility = newSettings.toolbarMarginId
        titleText?.visibility = newSettings.toolbarPaddingId
        searchView?.visibility = newSettings.toolbarIconId
        searchContainer?.visibility = newSettings.toolbarHeightId
        toolbarLayout?.setBackgroundColor(backgroundColourId)
        if (newSettings.toolBarEnabled) {
            activity.findViewById<Toolbar>(ResourceIds.toolbar)?.visibility = View.VISIBLE
        } else {
            activity.findViewById<Toolbar>(ResourceIds.toolbar)?.visibility = View.GONE
        }
        // Redraws the playing indicator from the repository's current value, independently of any
        // subscription.
        updatePlayingIndicator(musicRepository.playerStateWatcher.value)
        // The menu helper is null if bindViews has not run yet.
        newSettings.bindThreeDotsMenu(toolbarLogo, menuShower)

        setBackButton(activity, newSettings.leftIconMode, newSettings)

        setSearchIndicator(activity, newSettings.searchIconMode)
        // Uses newSettings directly because settings is only replaced further down; the follow
        // callbacks read the replaced value later.
        setFollowState(activity, newSettings.followUnfollowButton)
        setSettingsVisible(activity, newSettings.showCog)
        setProfileSaveVisible(activity, newSettings.showSaveButton)
        setEditProfileVisible(activity, newSettings.showProgress)
        setNextButtonVisible(activity, newSettings.showNextButton)
        setApplyButtonVisible(activity, newSettings.showShadow)
        setInfoIndicator(activity, newSettings.showInfoIcon)
        setSearchFiltersVisible(activity, newSettings.toolbarHeightId)
        // Runs after the search and settings icons are updated, since its final margin step counts
        // which icons are visible.
        applyLogoOrTitle(activity, newSettings)
        setToolbarClickListeners(activity)
        // Replaced only after every renderer has run; any follow result that arrives later reads
        // this object and changes its followUnfollowButton mode.
        settings = newSettings

        toolbarLogo?.setColorFilter(activity.appComponent.getColor(newSettings.detailColourId))
        loadingAnimationView?.setColorFilter(activity.appComponent.getColor(newSettings.detailColourId))
    }

    private fun setApplyButtonVisible(activity: AppCompatActivity, visible: Boolean) {
        val button = activity.findViewById<TextView>(R.id.apply_button)
        button?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * RestrictedApi is suppressed for AppCompatDrawableManager, which is restricted to the
     * AppCompat library.
     */
    @SuppressLint("RestrictedApi")
    private fun setBackButton(
        activity: AppCompatActivity,
        leftIconMode: LeftIconMode,
        settings: ActionBarSettings
    ) {
        val backbutton =
            activity.findViewById<DAppCompatImageView>(R.id.toolbar_back_button)
        // BACK and CLOSE differ only in the icon; both are tinted with detailColourId and trigger
        // the back dispatcher through onSettingsClick.
        if (leftIconMode == LeftIconMode.BACK || leftIconMode == LeftIconMode.CLOSE) {
            val drawable = AppCompatDrawableManager.get().getDrawable(
                activity,
                if (leftIconMode == LeftIconMode.BACK) {
                    R.drawable.ic_back_button_toolbar
                } else {
                    R.drawable.ic_baseline_close_24px
                }
            )
            backbutton?.setImageDrawable(drawable)
            backbutton?.setColorFilter(activity.appComponent.getColor(settings.detailColourId))
            backbutton?.visibility = View.VISIBLE
            backbutton?.setOnClickListener {
                onSettingsClick(activity, it)
            }
        } else {
            backbutton?.visibility = View.GONE
        }
        // The toolbar's own navigation icon is cleared in every mode, so only the custom back
        // button can appear.
        activity.findViewById<Toolbar>(ResourceIds.toolbar)?.navigationIcon = null
    }

    /**
     * Turns a follow Either into a one-item Observable. fromCallable calls getOrThrow when
     * subscribed, and anything it throws reaches the subscriber's onError.
     */
    private object FollowResultMapper :
        (Either<BasicError, String>) -> ObservableSource<out String> {
        override fun invoke(either: Either<BasicError, String>): ObservableSource<out String> {
            return Observable.fromCallable(FollowResultCallable(either))
        }

        class FollowResultCallable(private val either: Either<BasicError, String>) :
            Callable<String> {
            override fun call(): String {
                return either.getOrThrow()
            }
        }
    }

    /**
     * Same as FollowResultMapper, for the unfollow result.
     */
    private object UnfollowResultMapper :
        (Either<BasicError, String>) -> ObservableSource<out String> {
        override fun invoke(either: Either<BasicError, String>): ObservableSource<out String> {
            return Observable.fromCallable(UnfollowResultCallable(either))
        }

        class UnfollowResultCallable(private val either: Either<BasicError, String>) :
            Callable<String> {
            override fun call(): String {
                return either.getOrThrow()
            }
        }
    }

    /**
     * Same pattern for the followed-hashtags list; the emitted list is discarded by
     * loadFollowedHashtags.
     */
    private object FollowedListMapper :
        (Either<BasicError, List<HashtagItem>>) -> ObservableSource<out List<HashtagItem>> {
        override fun invoke(either: Either<BasicError, List<HashtagItem>>): ObservableSource<out List<HashtagItem>> {
            return Observable.fromCallable(FollowedListCallable(either))
        }

        class FollowedListCallable(private val either: Either<BasicError, List<HashtagItem>>) :
            Callable<List<HashtagItem>> {
            override fun call(): List<HashtagItem> {
                return either.getOrThrow()
            }
        }
    }

    private fun onArchiveClick(
        activity: AppCompatActivity,
        it: View
    ) {
        // The view argument is unused. The archive and hashtag scopes both open the same search
        // screen through a navigator built from the activity.
        AppNavigator.create(activity).openSearch()
    }

    private fun onHashtagClick(
        activity: AppCompatActivity,
        it: View
    ) {
        AppNavigator.create(activity).openSearch()
    }

    /**
     * Unlike resetNavFragments, this scans every top-level fragment for NavHostFragment instances
     * rather than looking one up by id, then notifies their children implementing
     * MenuVisibilityProvider.
     */
    private fun onToolbarClick(
        activity: AppCompatActivity,
        it: View
    ) {
        val fragments = activity.supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is NavHostFragment) {
                for (subfragment in fragment.childFragmentManager.fragments) {
                    if (subfragment is MenuVisibilityProvider) {
                        subfragment.onToolbarClicked()
                    }
                }
            }
        }
    }

    /**
     * Bound to the playing indicator, not a back button: a tap opens the music player through the
     * injected navigator.
     */
    private fun onBackClick(
        presenter: ActionBarPresenter,
        it: View
    ) {
        presenter.navigationHandler.openMusicPlayer()
    }

    /**
     * Bound to the toolbar back button; it forwards to the activity's back dispatcher.
     */
    private fun onSettingsClick(
        activity: AppCompatActivity,
        it: View
    ) {
        activity.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Builds a new PopupMenu each time showMenu is called, inflating menuId and sending item
     * clicks to the presenter's onMenuItemSelected.
     */
    private class PopupMenuHelper(
        private val context: Context,
        private val presenter: ActionBarPresenter
    ) : MenuListener {
        override fun showMenu(anchor: View, menuId: Int) {
            PopupMenu(context, anchor).run {
                inflate(menuId)
                setOnMenuItemClickListener { presenter.onMenuItemSelected(it) }
                show()
            }
        }
    }


}
