/*
 * Binds a WebViewContainer's page and chrome events to an AppWebView's loading, error and
 * full-screen states, and decides which link taps leave the web view. Everything is wired when the
 * owning lifecycle sends ON_CREATE. Chrome events drive full-screen mode and progress, and web
 * events drive the spinner, page visibility and error text. Navigation interceptors and a download
 * listener are added to the container at the same time. Mail and phone links go to other
 * activities. http(s) links to hosts outside the given origins go to openUrlAction once the web
 * view has history.
 */
package uk.co.valroro.feature.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import webview.FullscreenListener
import webview.LoadError
import webview.OnHideCustomView
import webview.OnPageStarted
import webview.OnProgressChanged
import webview.OnShowCustomView
import webview.PageFinished
import webview.UrlHandler
import webview.WebViewNavigationListener

/**
 * A container class for Native <-> Web communication, maps [AppWebView] states to the web backend
 * and vice versa.
 * Meant to be used within a fragment's scope or other scope that owns a [WebViewContainer].
 *
 * Enables custom interception to the web view pipeline and keeps webview states in-sync with our Android
 * counterparts.
 */
class AppWebViewContainer(
    private val activity: FragmentActivity,
    private val viewLifecycleOwner: LifecycleOwner,
    private val webViewContainer: WebViewContainer,
    private val appWebView: AppWebView,
    private val openUrlAction: UrlHandler,
    private val enableImmersiveMode: FullscreenListener,
    private val origins: Set<String>
) : LifecycleEventObserver {

    /**
     * Groups the two callbacks that the constructor also takes, under the same names.
     */
    interface ContainerDependencies {
        val enableImmersiveMode: FullscreenListener
        val openUrlAction: UrlHandler
    }

    /**
     * Wiring happens only on ON_CREATE, and each ON_CREATE received adds the observers,
     * interceptors and download listener again.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            webViewContainer.run {
                observeViewState(this)
                observeWebState(this)
                setupNavigation(this)
            }
        }
    }

    fun loadUrl(url: String) {
        // The lambda runs when the load fails and shows the same state as a main-frame LoadError:
        // spinner off, page hidden, message shown.
        webViewContainer.loadUrl(url) {
            appWebView.run {
                setLoading(false)
                webView.visibility = View.GONE
                errorText.apply {
                    visibility = View.VISIBLE
                    text = it.message
                }
            }
        }
    }

    private fun observeViewState(container: WebViewContainer) {
        container.chromeEvents.observe(viewLifecycleOwner) {
            when (it) {
                is OnShowCustomView -> {
                    // The fullscreen listener is told before the custom view is attached, and on
                    // hide it is told before the full-screen parent is cleared.
                    enableImmersiveMode.onFullscreenChanged(true)
                    appWebView.showFullScreen(it.view)
                }
                is OnHideCustomView -> {
                    enableImmersiveMode.onFullscreenChanged(false)
                    appWebView.clearFullScreen()
                }
                is OnProgressChanged -> {
                    // Progress hides any error text but leaves the page's visibility alone, so
                    // after an error the page stays hidden until OnPageStarted or PageFinished.
                    appWebView.run {
                        setProgress(it.progress)
                        errorText.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun setupNavigation(container: WebViewContainer) {
        container.addInterceptor(object : WebViewNavigationListener {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returns true only when a mail or tel intent was built and an activity started.
                // If no activity matches, it returns false and the url is left to the web view.
                return buildIntent(url)?.let {
                    try {
                        activity.startActivity(it)
                        true
                    } catch (e: ActivityNotFoundException) {
                        false
                    }
                } ?: false
            }
        })

        if (origins.isNotEmpty()) {
            val trustedHosts = origins
                .mapNotNull { Uri.parse(it).host }
                .toSet()

            container.addInterceptor(object : WebViewNavigationListener {
                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                    return when {
                        // Non-http(s) urls, and urls whose host equals a trusted host, stay in the
                        // web view. Matching is exact, so sub.a.example is not trusted through
                        // a.example.
                        !(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) || url.isTrustedHost(trustedHosts) -> false
                        else -> {
                            // With an empty back stack the url is left to the web view.
                            if (!webView.canGoBack()) {
                                false
                            } else {
                                openUrlAction.handleUrl(url)
                            }
                        }
                    }
                }
            })
        }

        // Downloads are handed to the url action.
        container.webView.setDownloadListener { url, _, _, _, _ ->
            openUrlAction.handleUrl(url)
        }
    }

    private fun observeWebState(container: WebViewContainer) {
        container.webEvents.observe(viewLifecycleOwner) { event ->
            when (event) {
                is PageFinished -> {
                    appWebView.run {
                        setLoading(false)
                        webView.visibility = View.VISIBLE
                        errorText.visibility = View.GONE
                    }
                }
                is OnPageStarted -> {
                    appWebView.run {
                        setLoading(true)
                        webView.visibility = View.VISIBLE
                        errorText.visibility = View.GONE
                    }
                }
                is LoadError -> {
                    // Only main-frame failures change the view, so a failing sub-resource such as
                    // an image leaves the page shown.
                    if (event.request().isForMainFrame) {
                        appWebView.run {
                            setLoading(false)
                            webView.visibility = View.GONE
                            errorText.apply {
                                visibility = View.VISIBLE
                                text = event.error().description
                            }
                        }
                    }
                }
            }
        }
    }

    private fun String.isTrustedHost(hosts: Set<String>): Boolean {
        val host = Uri.parse(this).host ?: ""
        return hosts.contains(host)
    }

    private fun buildIntent(url: String): Intent? {
        val uri = Uri.parse(url)
        // Mail links go through a chooser for ACTION_SENDTO, and urls starting with lowercase
        // "tel:" open the dialer without placing the call. Anything else yields null, so the first
        // interceptor returns false.
        return when {
            MailTo.isMailTo(url) -> Intent.createChooser(Intent(Intent.ACTION_SENDTO, uri), null)
            url.startsWith("tel:") -> Intent(Intent.ACTION_DIAL, uri)
            else -> null
        }
    }
}
