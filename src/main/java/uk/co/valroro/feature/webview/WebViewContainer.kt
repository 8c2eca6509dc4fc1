/*
 * Hosts a WebView, stores auth headers as cookies before each requested page load, and reports
 * page and chrome events through LiveData. An owner registers the container as a lifecycle
 * observer: ON_CREATE configures the view, hooks back navigation and starts the URL pipeline, and
 * ON_DESTROY tears it down. Calls to loadUrl push into a subject, each URL goes through cookie
 * setup, then WebView.loadUrl runs, and failures go to the latest error callback. Navigation
 * decisions are delegated to registered interceptors, and file chooser requests are handed to the
 * media picker.
 */
package uk.co.valroro.feature.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber
import uk.co.valroro.feature.mediapicker.PickMedia
import webview.HeaderProvider
import webview.LoadError
import webview.OnHideCustomView
import webview.OnPageStarted
import webview.OnProgressChanged
import webview.OnShowCustomView
import webview.PageEvent
import webview.PageFinished
import webview.ViewState
import webview.WebViewNavigationListener

class WebViewContainer(
    val webView: WebView,
    private val activity: ComponentActivity,
    private val pickMedia: PickMedia,
    private val authHeadersProvider: HeaderProvider,
    private val cookieManager: CookieManager,
) : LifecycleEventObserver {

    /**
     * Has a single abstract method, so a lambda returning a HeaderProvider can implement it.
     */
    fun interface HasAuthHeaders {
        fun getAuthHeadersProvider(): HeaderProvider
    }

    private var disposable: Disposable = Disposables.disposed()
    /**
     * BehaviorSubject keeps the latest URL, so a loadUrl call made before ON_CREATE subscribes is
     * still replayed then, though only the most recent one.
     */
    private val urlSubject: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * Starts true, so history is cleared only after the first page finishes, and back never
     * returns to whatever preceded it.
     */
    private val clearHistoryPending: AtomicBoolean = AtomicBoolean(true)
    /**
     * Only the callback from the most recent loadUrl is kept, and it receives errors for any URL
     * still being processed.
     */
    private var onErrorCallback: ((Throwable) -> Unit)? = null
    /**
     * Checked in insertion order by shouldOverrideUrlLoading.
     */
    private val interceptors = mutableListOf<WebViewNavigationListener>()

    // Enabled only once the visited history says the web view can go back, so back leaves a page with none.
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
    }
    private val chromeEventsSource: MutableLiveData<ViewState> = MutableLiveData()
    val chromeEvents: LiveData<ViewState> get() = chromeEventsSource
    private val webEventsSource: MutableLiveData<PageEvent> = MutableLiveData()
    val webEvents: LiveData<PageEvent> get() = webEventsSource

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Clients and settings are installed before the subscription starts, so no URL is
            // loaded into an unconfigured view; the back callback is tied to the owner and is also
            // removed when it is destroyed.
            Lifecycle.Event.ON_CREATE -> {
                setUpWebView()
                activity.onBackPressedDispatcher.addCallback(source, backPressedCallback)
                subscribeToUrlRequests()
            }

            // After disposal, URLs sent to the subject are no longer processed.
            Lifecycle.Event.ON_DESTROY -> {
                backPressedCallback.remove()
                disposable.dispose()
                onErrorCallback = null
            }

            else -> Unit
        }
    }

    fun loadUrl(url: String, onError: (Throwable) -> Unit) {
        onErrorCallback = onError
        urlSubject.onNext(url)
    }

    private fun subscribeToUrlRequests() {
        // switchMapCompletable disposes the cookie chain of an earlier URL when a newer one
        // arrives, so only the latest URL is loaded; onErrorComplete swallows each inner failure
        // after reporting it, keeping the stream alive for later URLs.
        disposable = urlSubject
            .switchMapCompletable { url ->
                buildCookieRequests(url)
                    .doOnError { error ->
                        Timber.e(error, "Failed to load url=$url")
                        onErrorCallback?.invoke(error)
                    }
                    .onErrorComplete()
            }
            .subscribeBy(
                onError = { onErrorCallback?.invoke(it) }
            )
    }

    private fun buildCookieRequests(url: String): Completable {
        // Each header pair becomes a cookie named after the header, for example header token with
        // value abc gives "token=abc", and the same map is sent again as extra HTTP headers on the
        // load.
        val headers = authHeadersProvider.getHeaders()
        val cookieRequests: List<Completable> = headers.map { (header, value) ->
            val cookieString = "$header=$value"
            cookieManager.setCookieCompletable(url, cookieString)
        }
        // The page is loaded only after every auth cookie has been stored
        return Completable.concat(cookieRequests)
            .doOnComplete { webView.loadUrl(url, headers) }
    }

    private fun CookieManager.setCookieCompletable(
        url: String,
        cookieString: String
    ): Completable {
        // Completes only when CookieManager invokes the setCookie callback; the boolean it passes
        // is not checked.
        return Completable.create { emitter ->
            setCookie(url, cookieString) {
                emitter.onComplete()
            }
        }
    }

    private fun setUpWebView() {
        configureSettings()
        setUpWebViewClient()
        setUpChromeClient()
        // This is a static switch, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false)
    }

    private fun setUpChromeClient() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onHideCustomView() {
                chromeEventsSource.setValue(OnHideCustomView)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                chromeEventsSource.setValue(OnProgressChanged(view, newProgress))
            }

            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                // A null view returns without emitting any event.
                val event = view?.let { OnShowCustomView(it) } ?: return
                chromeEventsSource.setValue(event)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning true tells the WebView the callback will be answered through the
                // picker; returning false leaves the request unhandled.
                return when (fileChooserParams.mode) {
                    FileChooserParams.MODE_OPEN_MULTIPLE -> {
                        pickMedia.pickMultiple { file ->
                            filePathCallback.onReceiveValue(file.map { it.uri }.toTypedArray())
                        }
                        true
                    }

                    FileChooserParams.MODE_OPEN -> {
                        pickMedia.pickSingle { file ->
                            filePathCallback.onReceiveValue(arrayOf(file.uri))
                        }
                        true
                    }
                    // Other chooser modes are not handled
                    else -> false
                }
            }
        }
    }

    fun addInterceptor(interceptor: WebViewNavigationListener) {
        interceptors.add(interceptor)
    }

    private fun setUpWebViewClient() {
        webView.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(
                view: WebView,
                url: String?,
                isReload: Boolean
            ) {
                // Re-evaluated on every history update, so the dispatcher passes back presses
                // elsewhere once there is nothing to go back to.
                backPressedCallback.isEnabled = view.canGoBack()
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (clearHistoryPending.get()) {
                    view.clearHistory()
                    clearHistoryPending.set(false)
                }
                webEventsSource.setValue(PageFinished(view, url))
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                webEventsSource.setValue(OnPageStarted(view, url, favicon))
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                webEventsSource.setValue(LoadError(view, request, error))
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                // any stops at the first interceptor that claims the URL; with no interceptors it
                // returns false and the WebView loads the URL itself.
                return interceptors.any { it.shouldOverrideUrlLoading(view, url) }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
        }
    }
}
