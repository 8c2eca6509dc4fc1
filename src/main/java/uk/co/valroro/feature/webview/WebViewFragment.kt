/*
 * Shows a single web page in a full-screen fragment with its own toolbar title, optional zoom,
 * color scheme and share button. The fragment's root view is an AppWebView created in
 * onCreateView. onViewCreated binds that view, sets up the toolbar and builds a WebViewContainer
 * around its WebView, and that wrapper then loads the URL from Args. Args travel in the arguments
 * bundle under one fixed key, written by the companion and Args.toBundle.
 */
package uk.co.valroro.feature.webview

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import actionbar.ActionBarSettings
import actionbar.getBottomNavigationView
import actionbar.setActionBarState
import actionbar.setToolbarScrolling
import kotlinx.parcelize.Parcelize
import media.pickImage
import app.menu.findFloatingButton
import nav.ShareHelper
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import uk.co.valroro.feature.mediapicker.PickMedia
import app.menu.BaseFragment
import webview.createAppWebViewContainer
import webview.createWebViewContainer

class WebViewFragment : BaseFragment() {

    private val pickMedia: PickMedia = pickImage()
    private lateinit var appWebView: AppWebView
    private lateinit var webViewContainer: WebViewContainer
    lateinit var serverUrl: String

    @Suppress("DEPRECATION")
    val args: Args
        get() {
            val bundle = requireArguments()
            val parcelable = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable("WebViewFragment_ARGS", Args::class.java)
            } else {
                bundle.getParcelable<Args>("WebViewFragment_ARGS")
            }
            return requireNotNull(parcelable) { "Make sure to create Fragment with WebViewFragment_ARGS key" }
        }

    lateinit var shareHelper: ShareHelper
    private var shareIndicator: ImageView? = null

    override fun onResume() {
        super.onResume()
        // The share button is refreshed on every resume, so it picks up the current activity
        // title.
        if (args.allowSharing) {
            updateShareIndicator(args.url)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shareIndicator = requireActivity().findViewById(R.id.share_indicator)
        // Must run before createContainer, which reads appWebView.
        bindAppWebView()
        configureToolbar()
        createContainer().loadUrl(args.url)
    }

    fun createContainer(): AppWebViewContainer {
        val webView = appWebView.webView
        webView.settings.setSupportZoom(args.supportZoom)
        // serverUrl is lateinit and must be assigned before this runs when externalLinkInBrowser
        // is set, otherwise an UninitializedPropertyAccessException is thrown.
        val nativeUrls = if (args.externalLinkInBrowser) setOf(serverUrl) else emptySet()
        webViewContainer = webView.createWebViewContainer(pickMedia)
        return appWebView.createAppWebViewContainer(webViewContainer, nativeUrls)
    }

    fun bindAppWebView() {
        // The cast holds because onCreateView always returns an AppWebView.
        val root = requireView() as AppWebView
        root.setColorScheme(args.colorScheme)
        appWebView = root
    }

    private fun updateShareIndicator(url: String?) {
        val shareIndicator = shareIndicator ?: return
        // Null hides the button and returns early, which onDestroyView uses to reset it.
        shareIndicator.visibility = if (url == null) View.GONE else View.VISIBLE
        url ?: return
        shareIndicator.setColorFilter(ColorRole.TOP_BAR_TEXT.colorInt(shareIndicator.context))
        // The title is captured now, so later title changes are shared only after the next call.
        val activityTitle = requireActivity().title ?: ""
        // shareHelper is lateinit and must be set before the first click.
        shareIndicator.setOnClickListener { activity?.let { shareHelper.share(url, activityTitle, it) } }
    }

    override fun createLayoutConfig(): ActionBarSettings = ActionBarSettings.createBackTitled(args.pageTitle)

    private fun configureToolbar() {
        findFloatingButton()?.visibility = View.GONE
        getBottomNavigationView()?.visibility = View.GONE
        setActionBarState(ActionBarSettings.createBackTitled(args.pageTitle))
        setToolbarScrolling(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        return AppWebView.create(context)
    }

    override fun onDestroyView() {
        updateShareIndicator(null)
        // Clears the click listener and drops the reference to the activity-owned view, so it does
        // not outlive the fragment's view.
        shareIndicator?.setOnClickListener(null)
        shareIndicator = null
        super.onDestroyView()
    }

    companion object ArgsFactory {

        fun create(args: Args): Bundle = bundleOf("WebViewFragment_ARGS" to args)
    }

    @Parcelize
    data class Args(
        val url: String,
        val allowSharing: Boolean = false,
        val externalLinkInBrowser: Boolean = false,
        val pageTitle: String? = null,
        val supportZoom: Boolean = false,
        val colorScheme: AppWebView.ColorScheme? = null
    ) : Parcelable {
        fun toBundle() = bundleOf("WebViewFragment_ARGS" to this)
    }
}
