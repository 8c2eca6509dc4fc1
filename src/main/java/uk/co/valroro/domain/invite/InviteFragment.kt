/*
 * A fragment that shows an invite title and link with copy and share actions, driven by an
 * InviteViewModel built from an injected provider. onViewCreated sets up the host activity's
 * action bar, navigation bar and toolbar, requests a load, observes the invite model and copy
 * state, wires the two buttons, and subscribes to linkSubject to open a share sheet. onDestroyView
 * removes the observers, disposes the Rx subscriptions, swaps in a new CompositeDisposable, and
 * drops the cached views and the message-pipe observer so the next view starts fresh. All view
 * lookups go through findViewCached, which subclasses may override.
 */
package uk.co.valroro.domain.invite

import actionbar.ActionBarSettings
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import view.onClick as bind
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import invite.InviteModel
import invite.InviteViewModel
import invite.LinkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Provider
import app.menu.findFloatingButton
import nav.ShareHelper
import ui.observers.createObserver
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import app.ui.window.setNavigationBarColor2
import view.setGone as setHidden
import view.setVisibleIf as setShown
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import uk.co.valroro.theme.widget.layout.DLinearLayout
import uk.co.valroro.theme.widget.text.DEditText
import uk.co.valroro.theme.widget.text.DTextView

abstract class InviteFragment : Fragment() {

    /**
     * Backing field for the getter below; reset to null in onDestroyView so the next view gets an
     * observer bound to its own content layout.
     */
    private var messagePipeObserverRef: MessagePipeHandlerObserver? = null

    /**
     * Created on first use for each view, so the content layout lookup waits until the view exists.
     */
    private val messagePipeObserver: MessagePipeHandlerObserver
        get() = messagePipeObserverRef
                ?: createObserver(findViewCached(R.id.content_layout) as ConstraintLayout, activity?.findViewById<View>(R.id.error_snackbar))
                        .also { messagePipeObserverRef = it }

    /**
     * Returns the invite-friends action bar settings that configureHostUi applies.
     */
    protected fun getErrorHandlerResId(): ActionBarSettings {
        return ActionBarSettings.createInviteFriends(requireContext())
    }

    protected fun getMessagePipeHandler(): MessagePipeHandlerObserver {
        return messagePipeObserver
    }

    protected fun getBottomNavVisibility(): Int {
        return View.GONE
    }

    protected fun getActionBarVisibility(): Int {
        return View.VISIBLE
    }

    /**
     * Must be assigned before vm is first read in onViewCreated, or the lateinit access throws.
     */
    lateinit var viewModelProvider: Provider<InviteViewModel>

    /**
     * The factory wraps the provider; ViewModelProvider hands back the same InviteViewModel for
     * this fragment across view recreations.
     */
    private val vm by lazy {
        ViewModelProvider(this, ViewModelFactory(viewModelProvider::get)).get(InviteViewModel::class.java)
    }

    private val inviteObserver = Observer<InviteModel> { bindInvite(it) }
    private val copyStateObserver = Observer<LinkState> { updateCopyState(it) }

    /**
     * A disposed CompositeDisposable immediately disposes anything added later, so onDestroyView
     * replaces it rather than only disposing it.
     */
    private var disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findFloatingButton()?.visibility = View.GONE
        // This first access runs the getter, which builds the observer from the content layout of
        // the view just created.
        getMessagePipeHandler().observePipe(viewLifecycleOwner, vm)

        // The load is requested before observers attach; LiveData passes its latest value to each
        // observer once it is registered.
        vm.retryLoad()

        configureHostUi()
        vm.model.observe(viewLifecycleOwner, inviteObserver)
        vm.state.observe(viewLifecycleOwner, copyStateObserver)

        (findViewCached(R.id.invite_link) as DEditText).setFocusableInTouchMode(false)
        (findViewCached(R.id.invite_link) as DEditText).clearFocus()

        (findViewCached(R.id.invite_copy_button) as DLinearLayout).bind { vm.copyLink() }
        (findViewCached(R.id.share_button) as DLinearLayout).bind { vm.shareInvite() }

        // Links are handled on the main thread because the share sheet needs the activity; an
        // error is reported and ends this subscription, so later links are not shared.
        vm.linkSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { captureException(InviteFragment::class, it, "InviteFragment#openShare") },
                        onNext = { openShareSheet(it) })
                .addTo(disposables)
    }

    /**
     * LOADING shows the progress bar in place of the label; RETRY and COPY hide the progress and
     * show the label with the matching text.
     */
    private fun updateCopyState(state: LinkState) {
        when (state) {
            LinkState.LOADING -> {
                (findViewCached(R.id.invite_copy_button_progress) as ProgressBar).setShown()
                (findViewCached(R.id.invite_copy_button_text) as DTextView).setHidden()
            }
            LinkState.RETRY -> {
                (findViewCached(R.id.invite_copy_button_progress) as ProgressBar).setHidden()
                (findViewCached(R.id.invite_copy_button_text) as DTextView).apply {
                    setShown()
                    setText(R.string.retry)
                }
            }
            LinkState.COPY -> {
                (findViewCached(R.id.invite_copy_button_progress) as ProgressBar).setHidden()
                (findViewCached(R.id.invite_copy_button_text) as DTextView).apply {
                    setShown()
                    setText(R.string.copy_text)
                }
            }
        }
    }

    private fun bindInvite(invite: InviteModel) {
        (findViewCached(R.id.invite_title) as DTextView).text = invite.title
        (findViewCached(R.id.invite_link) as DEditText).setText(invite.link)
    }

    private fun openShareSheet(it: String) {
        val shareNavigator = ShareHelper()
        shareNavigator.share(it, "", requireActivity())
    }

    /**
     * The settings are applied only when the host is a BaseActionBarActivity; the remaining steps
     * go through plain view lookups on the activity.
     */
    private fun configureHostUi() {
        val activity = activity
        if (activity is BaseActionBarActivity) {
            activity.actionBarComponent.applySettings(activity, getErrorHandlerResId())
        }
        requireActivity().setNavigationBarColor2(Color.BLACK)
        this.activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.visibility = getBottomNavVisibility()
        this.activity?.findViewById<View>(R.id.actionbar_layout)?.visibility = getActionBarVisibility()
        val toolbar = this.activity?.findViewById<Toolbar>(R.id.tb)
        val params = toolbar?.layoutParams as AppBarLayout.LayoutParams?
        params?.scrollFlags = 0
        toolbar?.layoutParams = params
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.invite_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        vm.model.removeObserver(inviteObserver)
        vm.state.removeObserver(copyStateObserver)

        // Disposing here ends the linkSubject subscription made in onViewCreated, so a destroyed
        // view never opens a share sheet.
        disposables.dispose()
        disposables = CompositeDisposable()

        clearViews()
        messagePipeObserverRef = null
    }

    // Looked-up views are cached until the view is destroyed
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * A cached view is returned first; otherwise the id is looked up in the current view and a
     * non-null result is cached. A null result, for instance before the view exists, is not
     * stored, so a later call tries again.
     */
    open fun findViewCached(id: Int): View? =
            viewCache.getOrElse(id) { view?.findViewById<View>(id) }?.also { viewCache[id] = it }

    open fun clearViews() {
        viewCache.clear()
    }

    /**
     * Keeps its own cache map: its overrides of findViewCached and clearViews read and clear only
     * viewCache23, and onDestroyView clears it again after the superclass's own teardown.
     */
    class EntryPoint : InviteFragmentBase() {
        private val viewCache23 = mutableMapOf<Int, View>()

        override fun findViewCached(id: Int): View? =
                viewCache23.getOrElse(id) { view?.findViewById<View>(id) }?.also { viewCache23[id] = it }

        override fun clearViews() {
            viewCache23.clear()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            clearViews()
        }
    }

    companion object
}
